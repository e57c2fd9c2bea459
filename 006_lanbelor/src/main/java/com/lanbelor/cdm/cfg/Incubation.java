/*
 * Holds one configured incubation time for an order type. Both values are read from the COB
 * configuration when the code system initializes this item.
 */
package com.lanbelor.cdm.cfg;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class Incubation extends CI
{
  private static final long serialVersionUID = 1151107513825633153L;

  public final static String ORDERTYPE_ATTRIBUTENAME = "orderType";

  public final static String INCUBATIONTIME_ATTRIBUTENAME = "incubationTime";

  /**
   * Both readers use the COB_ONLY resolver. Their values reach the fields only in afterInitCS,
   * never at construction.
   */
  private static final AttrCfgStr INCUBATIONTIME_COBCFG = 
      new AttrCfgStr(INCUBATIONTIME_ATTRIBUTENAME, 
          Incubation.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "IncubationTime");

  private static final AttrCfgInt ORDERTYPE_COBCFG = 
      new AttrCfgInt(ORDERTYPE_ATTRIBUTENAME, 
          Incubation.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "OrderType");

  private String incubationTime = null;
  /**
   * Null and Integer.MIN_VALUE mean the values have not been read yet. The getters return these
   * until afterInitCS has run.
   */
  private int orderType = Integer.MIN_VALUE;

  public Incubation() 
  {
  }

  public static void init()
  {
  }
  
  @Override
  public void afterInitCS() throws CodeSystemException
  {
    super.afterInitCS();
    
    this.incubationTime = INCUBATIONTIME_COBCFG.value(this);
    this.orderType = ORDERTYPE_COBCFG.value(this);
  }
  
  public String getIncubationTime()
  {
    return incubationTime;
  }
  
  public int getOrderType()
  {
    return orderType;
  }
}
