/*
 * Holds one question's text fields as public strings: answer, title, type, explanation, id,
 * description and image URL.
 */
package com.altatro.tiku.util;

public class QuestionItem {
    public String answer;
    public String title;
    public String type;
    public String explanation;
    public String id;
    public String description;
    public String imageUrl;
    /**
     * Getters return the fields as stored; since the fields are public, direct writes and setters
     * change the same values.
     */
    public String getAnswer() {
        return answer;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public String getExplanation() {
        return explanation;
    }
    public String getId() {
        return id;
    }
    public String getDescription() {
        return description;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    /**
     * Setters store the value as given, with no null or format checks.
     */
    public void setAnswer(String p) {
        this.answer = p;
    }
    public void setTitle(String p) {
        this.title = p;
    }
    public void setType(String p) {
        this.type = p;
    }
    public void setExplanation(String p) {
        this.explanation = p;
    }
    public void setId(String p) {
        this.id = p;
    }
    public void setDescription(String p) {
        this.description = p;
    }
    public void setImageUrl(String p) {
        this.imageUrl = p;
    }
}
