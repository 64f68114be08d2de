package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class SecurityQuestionList implements Serializable {

    private List<SecurityQuestion> issues;

    public List<SecurityQuestion> getIssues() {
        return issues;
    }

    public void setIssues(List<SecurityQuestion> issues) {
        this.issues = issues;
    }
}
