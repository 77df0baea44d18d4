/*
 * Mutable holder of ten strings, linked to the ConnectionSettings contract only by getLabel
 * returning iota and getValue returning kappa. The other eight fields are plain getter and setter
 * pairs with no checks, so any value, null included, is stored as given.
 */
package com.quaratra.dbcruiser;

class ServerSettings extends ConnectionSettings {

    private String alpha;
    private String beta;
    private String gamma;
    private String delta;
    private String epsilon;
    private String zeta;
    private String eta;
    private String theta;
    private String iota;
    private String kappa;

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getGamma() {
        return gamma;
    }

    public void setGamma(String gamma) {
        this.gamma = gamma;
    }

    public String getZeta() {
        return zeta;
    }

    public void setZeta(String zeta) {
        this.zeta = zeta;
    }

    public String getEpsilon() {
        return epsilon;
    }

    public void setEpsilon(String epsilon) {
        this.epsilon = epsilon;
    }

    public String getBeta() {
        return beta;
    }

    public void setBeta(String beta) {
        this.beta = beta;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getTheta() {
        return theta;
    }

    public void setTheta(String theta) {
        this.theta = theta;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    @Override
    public String getLabel() {
        // The label is whatever setIota stored, and it is null until setIota is called.
        return iota;
    }

    public void setIota(String iota) {
        this.iota = iota;
    }

    @Override
    public String getValue() {
        return kappa;
    }

    /**
     * This setter is package-private, unlike the others, so only code in this package can set the
     * value that getValue returns.
     */
    void setKappa(String kappa) {
        this.kappa = kappa;
    }
}
