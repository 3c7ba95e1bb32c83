/*
 * Pairs an integer type code with a float angle. The constructor routes both through the setters,
 * and both values can still be changed afterwards.
 */
package com.lanratra.ibraceletplus.dup.utils;

public class SleepItem {
    private int mType;
    private float mAngle;
    public SleepItem(int type,float angle){
        this.setmType(type);
        this.setmAngle(angle);
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public float getmAngle() {
        return mAngle;
    }

    public void setmAngle(float mAngle) {
        this.mAngle = mAngle;
    }
}
