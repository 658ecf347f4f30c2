/*
 * Holds one currency row as plain values: a numeric key plus code, name and description strings.
 * It has no DAO link, so its setters change only this object and nothing here stores or reloads
 * it.
 */
package com.welvavex.ag.nabu.entity;

public class Currency2 {

    public final static String CURRENCY_CODE = "currencyCode";
    private Long key;
    private String code;
    private String name;
    private String description;

    public Currency2() {
    }

    /**
     * Key-only instance; code, name and description stay null until their setters run.
     */
    public Currency2(Long key) {
        this.key = key;
    }

    public Currency2(Long key, String code, String name, String description) {
        this.key = key;
        this.code = code;
        this.name = name;
        this.description = description;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
