/*
 * Holds the book-info response body as Gson maps it: each SerializedName gives the JSON key, and
 * counts, status and times stay as strings for BookInfoActivity to parse.
 */
package com.wellatro.news.ui.novel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookInfoData {
    @SerializedName("bookname")
    public String bookName;
    @SerializedName("category")
    public List<String> categories;
    @SerializedName("authorname")
    public String authorName;
    @SerializedName("cover")
    public String coverUrl;
    @SerializedName("wordscount")
    public String wordCount;
    @SerializedName("serial")
    public String serialStatus;
    @SerializedName("updatetime")
    public String updateTime;
    @SerializedName("maxpartnum")
    public String maxPartNum;
    @SerializedName("chapters")
    public ChapterList chapters;
    @SerializedName("intro")
    public String intro;

    public static class ChapterList {
        @SerializedName("chapter")
        public List<Chapter> chapters;

        public static class Chapter {
            @SerializedName("url")
            public String url;
            @SerializedName("chaptername")
            public String name;
            /**
             * This field carries no SerializedName, and BookInfoActivity sets it to NORMAL on
             * every fetched chapter after parsing.
             */
            public ChapterType type;
        }
    }

    public enum ChapterType {
        NORMAL,
        TITLE_INDEX,
        TITLE_SUBINDEX
    }
}
