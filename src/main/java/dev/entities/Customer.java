/*
 * Holds a customer's contact and address details as eleven String bean properties, each a plain
 * field with a getter and setter that do no checking. The names in PROPERTIES follow the bean
 * naming of these accessors, so a caller such as BeanTools.beanCopy can copy a customer property
 * by property.
 */
package dev.entities;

import java.io.Serializable;

/**
 * A customer: the person a licence is issued to.
 */
public class Customer implements Serializable {

  /** Names of the bean properties of a customer. */
  public static final String[] PROPERTIES = {"firstName", "lastName", "title", "company", "phone",
      "email", "address", "city", "zip", "state", "country"};

  /**
   * The class implements Serializable and declares no custom serialization, so these protected
   * fields are its serialized state; each stays null until its setter is called.
   */
  protected String fFirstName;
  protected String fLastName;
  protected String fTitle;
  protected String fCompany;
  protected String fPhone;
  protected String fEmail;
  protected String fAddress;
  protected String fCity;
  protected String fZip;
  protected String fState;
  protected String fCountry;

  /**
   * Introspector derives the property name firstName from this getter and setter pair, which is
   * how an entry of PROPERTIES finds its accessors in BeanTools.beanCopy.
   */
  public String getFirstName() {
    return fFirstName;
  }

  public void setFirstName(String aFirstName) {
    fFirstName = aFirstName;
  }

  public String getLastName() {
    return fLastName;
  }

  public void setLastName(String aLastName) {
    fLastName = aLastName;
  }

  public String getTitle() {
    return fTitle;
  }

  public void setTitle(String aTitle) {
    fTitle = aTitle;
  }

  public String getCompany() {
    return fCompany;
  }

  public void setCompany(String aCompany) {
    fCompany = aCompany;
  }

  public String getPhone() {
    return fPhone;
  }

  public void setPhone(String aPhone) {
    fPhone = aPhone;
  }

  public String getEmail() {
    return fEmail;
  }

  public void setEmail(String aEmail) {
    fEmail = aEmail;
  }

  public String getAddress() {
    return fAddress;
  }

  public void setAddress(String aAddress) {
    fAddress = aAddress;
  }

  public String getCity() {
    return fCity;
  }

  public void setCity(String aCity) {
    fCity = aCity;
  }

  public String getZip() {
    return fZip;
  }

  public void setZip(String aZip) {
    fZip = aZip;
  }

  public String getState() {
    return fState;
  }

  public void setState(String aState) {
    fState = aState;
  }

  public String getCountry() {
    return fCountry;
  }

  public void setCountry(String aCountry) {
    fCountry = aCountry;
  }
}
