/*
 * Names the AddOrderResponse node and its status attribute, both printed as plain strings through
 * toString.
 */
package com.lanbelor.cdm.define.soap;

public enum AddOrderResponse
{
  NodeName("AddOrderResponse");
  
  private String value = null;
  
  private AddOrderResponse(String value)
  {
    this.value = value;
  }
  
  public String toString()
  {
    return value;
  }
  
  public enum Attribute
  {
    status;
    
    public String toString()
    {
      return name();
    }
  }
  
}
