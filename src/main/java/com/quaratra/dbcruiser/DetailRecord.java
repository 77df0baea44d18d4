/*
 * Mutable record of six strings, alpha through zeta, each read and written through its own getter
 * and setter with no checks, so any value, null included, is kept and returned as given. Nothing
 * ties the fields together, and a new instance has all six null.
 */
package com.quaratra.dbcruiser;

class DetailRecord {

    private String alpha;
    private String beta;
    private String gamma;
    private String delta;
    private String epsilon;
    private String zeta;

    public String getEpsilon() {
        return epsilon;
    }

    public void setEpsilon(String epsilon) {
        this.epsilon = epsilon;
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getZeta() {
        return zeta;
    }

    public void setZeta(String zeta) {
        this.zeta = zeta;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getGamma() {
        return gamma;
    }

    public void setGamma(String gamma) {
        this.gamma = gamma;
    }

    public String getBeta() {
        return beta;
    }

    public void setBeta(String beta) {
        this.beta = beta;
    }
}
