package com.lanbelor.cdm;

import com.lanbelor.cdm.cfg.Incubation;
import com.lanbelor.cdm.service.CDMServer;
import com.lanbelor.cdm.service.CDMService;
import com.lanbelor.cdm.transaction.AddOrder;
import com.lanbelor.cdm.transaction.ConfirmOrder;
import com.lanbelor.cdm.transaction.QueryOrders;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.melvitro.dto.susi.COBClassModelDTO;

/**
 * Registers the CDM classes in the COB class model. All the work is in the static block, so it
 * runs once, on first use of this class.
 */
public final class COBClassModelCDM
{
  /**
   * Installs the library class models first and then adds the CDM class definitions. "SpiritCDM"
   * and the simple name of CDMServer both map to CDMServer.
   */
  static
  {
    //
    // install COBs
    //
    COBClassModelSoap.init();
    COBClassModelSecurity.init();
    COBClassModelDTO.init();
    COBClassModelHl7Client.init();
    
    //
    // register custom COBs
    //
    
    /** map to top level class: CDMServer */
    COBClassModel.instance().addClassDef("SpiritCDM", 
        CDMServer.class, "main/APP service for the Content Delete Management (CDM)");

    /** APP service for the Content Delete Management (CDM). */
    COBClassModel.instance().addClassDef(CDMServer.class.getSimpleName(), 
        CDMServer.class, "main/APP service for the Content Delete Management (CDM)");

    /** SOAP service for the Content Delete Management (CDM) to request orders and confirm orders. */
    COBClassModel.instance().addClassDef(CDMService.class.getSimpleName(), 
        CDMService.class, "SOAP based service for the Content Delete Management (CDM) to request orders and confirm orders");

    /** query for orders transaction. */
    COBClassModel.instance().addClassDef(QueryOrders.class.getSimpleName(), 
        QueryOrders.class, "Content Delete Management (CDM) query for orders transaction");

    /** confirm order transaction. */
    COBClassModel.instance().addClassDef(ConfirmOrder.class.getSimpleName(), 
        ConfirmOrder.class, "Content Delete Management (CDM) confirm order transaction");

    /** add order transaction. */
    COBClassModel.instance().addClassDef(AddOrder.class.getSimpleName(), 
        AddOrder.class, "Content Delete Management (CDM) add order transaction");

    /** define incubationTime per orderType */
    COBClassModel.instance().addClassDef(Incubation.class.getSimpleName(), 
        Incubation.class, "define incubationTime per orderType");

  }

  /**
   * Empty on purpose. Calling it only forces class loading, which runs the static block once.
   * Later calls do nothing.
   */
  public static void init()
  {
  }

  /**
   * Empty instance hook. All registration is static.
   */
  public void initNonStatic()
  {
  }

}
