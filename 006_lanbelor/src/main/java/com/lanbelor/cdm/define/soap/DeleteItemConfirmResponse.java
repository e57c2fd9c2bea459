/*
 * Names the DeleteItemConfirmResponse node and its single status attribute; toString returns the
 * node name or the attribute's constant name.
 */
package com.lanbelor.cdm.define.soap;

public enum DeleteItemConfirmResponse
{
  NodeName("DeleteItemConfirmResponse");
  
  private String value = null;
  
  private DeleteItemConfirmResponse(String value)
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
