/*
 * Plain value holder for one contact (id, name, email and phone) with getters and setters, no DAO
 * link and no checks, so any field may be null.
 */
package com.welvavex.ag.nabu.entity;

public class Contact
{
    private Long id;
    private String name;
    private String email;
    private String phone;
    
    public Contact() {
    }
    
    public Contact(final Long id) {
        this.id = id;
    }
    
    /**
     * Assigns each argument as given; the no-argument and id-only constructors leave the other
     * fields null.
     */
    public Contact(final Long id, final String name, final String email, final String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(final Long id) {
        this.id = id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getEmail() {
        return this.email;
    }
    
    public void setEmail(final String email) {
        this.email = email;
    }
    
    public String getPhone() {
        return this.phone;
    }
    
    public void setPhone(final String phone) {
        this.phone = phone;
    }
}
