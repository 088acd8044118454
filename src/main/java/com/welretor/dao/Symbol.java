/*
 * Serializable entity holding a numeric symbol id together with a symbol string and its meaning,
 * filled through the constructors or the setters.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "SYMBOL".
 */
public class Symbol implements Serializable {

    /**
     * Primitive long, so it is never null; the no-argument constructor leaves it at 0.
     */
    private long symbolId;
    private String symbol;
    private String symbolMeaning;

    public Symbol() {
    }

    /**
     * Leaves symbol and symbolMeaning null until they are set.
     */
    public Symbol(long symbolId) {
        this.symbolId = symbolId;
    }

    public Symbol(long symbolId, String symbol, String symbolMeaning) {
        this.symbolId = symbolId;
        this.symbol = symbol;
        this.symbolMeaning = symbolMeaning;
    }

    public long getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(long symbolId) {
        this.symbolId = symbolId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbolMeaning() {
        return symbolMeaning;
    }

    public void setSymbolMeaning(String symbolMeaning) {
        this.symbolMeaning = symbolMeaning;
    }

}
