/*
 * Pairs a regatta and a race with one numeric value; Stats fills the fields directly, since there
 * are no setters.
 */
package com.obvetor.application.entity;

import java.io.Serializable;

/**
 * Container specific for History analytics
 */
public class RegattaStat implements Serializable {
    Race race;
    Regatta regatta;
    double value;

    public Regatta getRegattaInstance() {
        return regatta;
    }

    public Race getRaceInstance() {
        return race;
    }

    public double getValue() {
        return value;
    }
}
