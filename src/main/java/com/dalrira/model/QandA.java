/*
 * Holds a question, its answer and two flags that start false. answered is switched per row by the
 * adapter, so it reflects what is on screen, not whether answer is non-null.
 */
package com.dalrira.model;

/**
 * A question with its answer. AnswerAdapter uses the answered flag as the row's expanded state.
 */
public class QandA {

    private String question;
    private String answer;
    private boolean correct;
    private boolean answered;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
