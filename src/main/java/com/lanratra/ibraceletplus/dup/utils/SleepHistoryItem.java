/*
 * Holds one period's sleep totals for four stages (awake, extremely light, light and deep), each
 * with a rate and a goal rate. The constructor sets only the four totals, so every rate and goal
 * rate starts at 0 until a setter is called. add merges another item into this one field by field,
 * so callers can fold several periods into one running total.
 */
package com.lanratra.ibraceletplus.dup.utils;

public class SleepHistoryItem {
    private int mAwake;
    private int mLight;
    private int mDeep;
    private int mAwakeRate;
    private int mLightRate;
    private int mDeepRate;
    private int mAwakeGoalRate;
    private int mLightGoalRate;
    private int mDeepGoalRate;
    private int mExtremelyLight;
    private int mExtremelyLightGoalRate;
    private int mExtremelyLightRate;

    /**
     * The arguments come in the order awake, extremely light, light, deep, which differs from the
     * order the fields are declared in.
     */
    public SleepHistoryItem(int awake,int extremelylight,int light,int deep){
        this.mAwake = awake;
        this.setmExtremelyLight(extremelylight);
        this.mLight = light;
        this.mDeep = deep;
    }

    public int getmAwake() {
        return mAwake;
    }

    public void setmAwake(int mAwake) {
        this.mAwake = mAwake;
    }

    public int getmLight() {
        return mLight;
    }

    public void setmLight(int mLight) {
        this.mLight = mLight;
    }

    public int getmDeep() {
        return mDeep;
    }

    public void setmDeep(int mDeep) {
        this.mDeep = mDeep;
    }

    /**
     * The single-stage adders change only the amount, never the matching rate. Extremely light has
     * no adder, so it changes only through add or its setter.
     */
    public void addAwake(int awake){
        this.mAwake+=awake;
    }

    public void addLight(int light){
        this.mLight+=light;
    }

    public void addDeep(int deep){
        this.mDeep+=deep;
    }

    /**
     * Sums the totals and the rates but leaves all four goal rates unchanged. Example: awake 30
     * with rate 20 plus awake 10 with rate 5 gives awake 40 with rate 25, so rates are summed, not
     * averaged.
     */
    public void add(SleepHistoryItem item){
        this.mAwake+=item.getmAwake();
        this.mExtremelyLight += item.getmExtremelyLight();
        this.mLight+=item.getmLight();
        this.mDeep+=item.getmDeep();
        this.mAwakeRate+=item.getmAwakeRate();
        this.mExtremelyLightRate += item.getmExtremelyLightRate();
        this.mLightRate+=item.getmLightRate();
        this.mDeepRate+=item.getmDeepRate();
    }

    public int getmAwakeRate() {
        return mAwakeRate;
    }

    public void setmAwakeRate(int mAwakeRate) {
        this.mAwakeRate = mAwakeRate;
    }

    public int getmLightRate() {
        return mLightRate;
    }

    public void setmLightRate(int mLightRate) {
        this.mLightRate = mLightRate;
    }

    public int getmDeepRate() {
        return mDeepRate;
    }

    public void setmDeepRate(int mDeepRate) {
        this.mDeepRate = mDeepRate;
    }

    public int getmAwakeGoalRate() {
        return mAwakeGoalRate;
    }

    public void setmAwakeGoalRate(int mAwakeGoalRate) {
        this.mAwakeGoalRate = mAwakeGoalRate;
    }

    public int getmLightGoalRate() {
        return mLightGoalRate;
    }

    public void setmLightGoalRate(int mLightGoalRate) {
        this.mLightGoalRate = mLightGoalRate;
    }

    public int getmDeepGoalRate() {
        return mDeepGoalRate;
    }

    public void setmDeepGoalRate(int mDeepGoalRate) {
        this.mDeepGoalRate = mDeepGoalRate;
    }

    public int getmExtremelyLight() {
        return mExtremelyLight;
    }

    public void setmExtremelyLight(int mExtremelyLight) {
        this.mExtremelyLight = mExtremelyLight;
    }

    public int getmExtremelyLightGoalRate() {
        return mExtremelyLightGoalRate;
    }

    public void setmExtremelyLightGoalRate(int mExtremelyLightGoalRate) {
        this.mExtremelyLightGoalRate = mExtremelyLightGoalRate;
    }

    public int getmExtremelyLightRate() {
        return mExtremelyLightRate;
    }

    public void setmExtremelyLightRate(int mExtremelyLightRate) {
        this.mExtremelyLightRate = mExtremelyLightRate;
    }
}
