package org.cocos2dx.cpp.myeventbus;

/**
 * Progress of the colouring scene, carried from AppActivity.getData to its subscriber.
 */
public class MessageEvent {
    private boolean complete;
    private float per;
    private int wrong;
    private int score;

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public float getPer() {
        return per;
    }

    public void setPer(float per) {
        this.per = per;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
