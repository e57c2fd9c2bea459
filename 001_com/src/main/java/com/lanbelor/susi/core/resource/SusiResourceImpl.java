/*
 * Base configuration resource whose parent is returned as a SusiResource.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.susi.core.SusiObjectImpl;

import java.util.HashMap;

public class SusiResourceImpl extends SusiObjectImpl implements SusiResource {
  private static final long serialVersionUID = -6281768512906997769L;

  public SusiResourceImpl(){}
  
  public SusiResourceImpl(String name){
    // Replaces any existing attribute map with a new one that holds only the key attribute, set to
    // the given name.
    setAttributes(new HashMap<>());
    getAttributes().put(COBAttribute.key.name(), name);
  }
  
  @Override
  public SusiResource parentResource() {
    return (SusiResource)getParent();
  }
    
}
