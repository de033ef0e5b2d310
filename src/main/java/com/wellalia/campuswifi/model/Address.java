/*
 * Mutable holder of a recipient's name, telephone and street address; each setter simply replaces
 * its field, and nothing here checks or joins the values.
 */
package com.wellalia.campuswifi.model;

/**
 * The shipping address an order is sent to.
 */
public class Address {
    private String name;
    private String tel;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
