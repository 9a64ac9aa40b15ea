/*
 * Holds a device's property readings as one Value per key. Each Value carries a value string and a
 * time string.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

public class PropertiesModel {

    /**
     * An inner, non-static class, so each Value belongs to a model; both strings start empty, and
     * every field is created up front, so none is null on a new model.
     */
    public class Value {
        public String value = "";
        public String time = "";
    }

    // Field names match the device property keys
    public Value A = new Value();
    public Value B = new Value();
    public Value C = new Value();
    public Value D = new Value();
    public Value E = new Value();
    public Value F = new Value();
    public Value G = new Value();
    public Value H = new Value();
    public Value I = new Value();
    public Value J = new Value();
    public Value K = new Value();
    public Value L = new Value();
    public Value N = new Value();
    public Value O = new Value();
    public Value P = new Value();
    public Value Q = new Value();
    public Value R = new Value();
    public Value S = new Value();
    public Value U = new Value();
    public Value a = new Value();
}
