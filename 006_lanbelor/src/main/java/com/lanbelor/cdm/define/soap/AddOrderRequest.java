/*
 * Names for the addOrder SOAP exchange: the request node and SOAP action, the nested AddOrder
 * element, and that element's attributes.
 */
package com.lanbelor.cdm.define.soap;

public enum AddOrderRequest
{
  NodeName("AddOrderRequest"),
  SOAPAction("addOrder");
  
  private String value = null;
  
  private AddOrderRequest(String value)
  {
    this.value = value;
  }
  
  public String toString()
  {
    return value;
  }
  
  public enum AddOrder
  {
    NodeName("AddOrder");
    private String value = null;
    
    private AddOrder(String value)
    {
      this.value = value;
    }

    public String toString()
    {
      return value;
    }
    
    public enum Attribute
    {
      bpkgh
      ,type
      ,timestamp
      ,docid
      ;
      
      /**
       * Returns the constant's own name, so each attribute prints as its exact XML name and map
       * key.
       */
      public String toString()
      {
        return name();
      }
    }
    
  }

}
