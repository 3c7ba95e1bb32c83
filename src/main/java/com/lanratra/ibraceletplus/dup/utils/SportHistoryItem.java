/*
 * Holds one period's step, distance and calorie totals, plus a rate and a goal rate for each. The
 * constructor fills only the three totals through their setters, so the six rate fields start at 0
 * until set. Unlike SleepHistoryItem it has no add method, so any merging of periods has to be
 * done by callers.
 */
package com.lanratra.ibraceletplus.dup.utils;

public class SportHistoryItem {
    private int step;
    private int distance;
    private int calorie;

    private int stepRate;
    private int distanceRate;
    private int calorieRate;

    private int stepGoalRate;
    private int distanceGoalRate;
    private int calorieGoalRate;

    /**
     * The arguments come in the order step, distance, calorie, all as plain ints, so their units
     * are whatever the caller stores.
     */
    public SportHistoryItem(int step,int distance,int calorie){
        this.setStep(step);
        this.setDistance(distance);
        this.setCalorie(calorie);
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getStepRate() {
        return stepRate;
    }

    public void setStepRate(int stepRate) {
        this.stepRate = stepRate;
    }

    public int getDistanceRate() {
        return distanceRate;
    }

    public void setDistanceRate(int distanceRate) {
        this.distanceRate = distanceRate;
    }

    public int getCalorieRate() {
        return calorieRate;
    }

    public void setCalorieRate(int calorieRate) {
        this.calorieRate = calorieRate;
    }

    public int getStepGoalRate() {
        return stepGoalRate;
    }

    public void setStepGoalRate(int stepGoalRate) {
        this.stepGoalRate = stepGoalRate;
    }

    public int getDistanceGoalRate() {
        return distanceGoalRate;
    }

    public void setDistanceGoalRate(int distanceGoalRate) {
        this.distanceGoalRate = distanceGoalRate;
    }

    public int getCalorieGoalRate() {
        return calorieGoalRate;
    }

    public void setCalorieGoalRate(int calorieGoalRate) {
        this.calorieGoalRate = calorieGoalRate;
    }
}
