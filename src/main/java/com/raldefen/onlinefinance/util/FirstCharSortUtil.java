package com.raldefen.onlinefinance.util;

/**
 * 按首字母分组的列表项。
 */
public class FirstCharSortUtil {

    /**
     * 分组列表中的一行：group 为 true 时是字母表头。
     */
    public static class FirstCharMdl {
        private String letter;
        private boolean group;

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        public boolean isGroup() {
            return group;
        }

        public void setGroup(boolean group) {
            this.group = group;
        }
    }
}
