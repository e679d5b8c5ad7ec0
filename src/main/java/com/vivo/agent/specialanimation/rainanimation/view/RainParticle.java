package com.vivo.agent.specialanimation.rainanimation.view;

/**
 * One falling bitmap of the rain: its centre, its speed per frame, and which bitmap it shows.
 */
class RainParticle {
    private float x;
    private float y;
    private float speedX;
    private float speedY;
    private int bitmapIndex;

    float getX() {
        return x;
    }

    void setX(float x) {
        this.x = x;
    }

    float getY() {
        return y;
    }

    void setY(float y) {
        this.y = y;
    }

    float getSpeedX() {
        return speedX;
    }

    void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    float getSpeedY() {
        return speedY;
    }

    void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    int getBitmapIndex() {
        return bitmapIndex;
    }

    void setBitmapIndex(int bitmapIndex) {
        this.bitmapIndex = bitmapIndex;
    }
}
