/*
 * Plain bean for one answer: the question's testid, the answer given and its score, all held as
 * strings with no checks.
 */
package com.fenlerix.myctu.exam.entity;

/**
 * 答案实体类, uploaded with the answer sheet.
 */
public class Answer {
    // 试题id
    private String testid;
    // 答案
    private String answer;
    // 分值
    private String score;

    public Answer() {
    }

    public String getTestid() {
        return testid;
    }

    public void setTestid(String testid) {
        this.testid = testid;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
