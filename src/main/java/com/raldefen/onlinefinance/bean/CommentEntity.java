package com.raldefen.onlinefinance.bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.List;

public class CommentEntity implements Serializable {

    private String avgCount;
    private List<CommentEntity.Evaluation> evaluationList;
    private int totalCount;
    private List<Impression> impressionList;

    public String getAvgCount() {
        return avgCount;
    }

    public void setAvgCount(String avgCount) {
        this.avgCount = avgCount;
    }

    public List<CommentEntity.Evaluation> getEvaluationList() {
        return evaluationList;
    }

    public void setEvaluationList(List<CommentEntity.Evaluation> evaluationList) {
        this.evaluationList = evaluationList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Impression> getImpressionList() {
        return impressionList;
    }

    public void setImpressionList(List<Impression> impressionList) {
        this.impressionList = impressionList;
    }

    public static CommentEntity decode(String json) {
        return JSON.parseObject(json, CommentEntity.class);
    }

    public static class Evaluation implements Serializable {
        private String headImage;
        private String nickName;
        private String score;
        private String addDate;
        private String description;

        public String getHeadImage() {
            return headImage;
        }

        public void setHeadImage(String headImage) {
            this.headImage = headImage;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getAddDate() {
            return addDate;
        }

        public void setAddDate(String addDate) {
            this.addDate = addDate;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public static class Impression implements Serializable {
        private String showName;

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }
    }
}
