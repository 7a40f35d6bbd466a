/*
 * Plain bean for one exam question: id, type, sequence number, correct answer and score, all held
 * as strings with getters and setters and no validation.
 */
package com.fenlerix.myctu.exam.entity;

/**
 * 试题实体类, parsed from the paper's "questions" array.
 */
public class Question {
    // 试题id
    private String testid;
    // 题型：radio, checkbox, text, textarea
    private String type;
    // 试题序号，对应试卷包里的 <sequence>.html
    private String sequence;
    // 正确答案
    private String correct;
    // 分值
    private String score;

    /**
     * The no-argument constructor leaves every field null until a setter runs.
     */
    public Question() {
    }

    public String getTestid() {
        return testid;
    }

    public void setTestid(String testid) {
        this.testid = testid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
