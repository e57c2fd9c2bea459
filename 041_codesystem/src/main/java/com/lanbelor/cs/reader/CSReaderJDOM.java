package com.lanbelor.cs.reader;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.CS;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;

/**
 * Reads a code-system file with JDOM into a tree of code objects. Code system "Name" is the file
 * &lt;dir&gt;/Name/Name.xml, dir is spiritCfg/cs or the system property SPIRIT_CODESYSTEM_DIR.
 * The root element becomes the root class of the CodeSystemDef, every other element the class
 * named by its attribute fullClass, else the class COBClassModel registers for its name; an
 * unregistered element becomes a CP when it holds only text, else a CI. When the tree is complete afterInitCS() is called on every node, children
 * first.
 */
public class CSReaderJDOM {

	public static final String SPIRIT_CODESYSTEM_DIR = "SPIRIT_CODESYSTEM_DIR";

	public static String getSPIRIT_CODESYSTEM_DIR() {
		return System.getProperty(SPIRIT_CODESYSTEM_DIR, "spiritCfg/cs");
	}

	/** the file of the code system, the language variant &lt;name&gt;_&lt;language&gt;.xml if it exists */
	public static File csFile(String name, String language) {
		File dir = new File(getSPIRIT_CODESYSTEM_DIR(), name);
		File f = new File(dir, name + "_" + language + ".xml");
		return language != null && f.exists() ? f : new File(dir, name + ".xml");
	}

	public static CS read(CodeSystemDef def, File file) throws CodeSystemException {
		Element root;
		try {
			root = new SAXBuilder().build(file).getRootElement();
		} catch (Exception e) {
			throw new CodeSystemException("unable to read code system '" + def.getName() + "' from :" + file.getAbsolutePath() + " - " + e.getMessage(), e);
		}
		COB cs = instantiate(def.getRootClassName(), def.getName());
		if (!(cs instanceof CS)) {
			throw new CodeSystemException("root class " + def.getRootClassName() + " of code system '" + def.getName() + "' is no CS");
		}
		((CS) cs).setName(def.getName());
		fill(cs, root);
		afterInit(cs);
		return (CS) cs;
	}

	private static COB instantiate(String className, String where) throws CodeSystemException {
		try {
			return (COB) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new CodeSystemException("unable to create " + className + " for :" + where + " - " + e, e);
		}
	}

	private static void fill(COB cob, Element e) throws CodeSystemException {
		cob.setElementName(e.getName());
		for (Object a : e.getAttributes()) {
			cob.setAttribute(((Attribute) a).getName(), ((Attribute) a).getValue());
		}
		cob.setText(e.getText());
		for (Object o : e.getChildren()) {
			Element ce = (Element) o;
			String className = ce.getAttributeValue("fullClass");
			if (className == null) {
				Class<?> c = COBClassModel.instance().classDef(ce.getName());
				if (c == null) {
					c = ce.getChildren().isEmpty() && ce.getTextTrim().length() > 0 ? CP.class : CI.class;
				}
				className = c.getName();
			}
			COB child = instantiate(className, cob.buildCfgHierarchyInfo() + "/" + ce.getName());
			cob.addChild(child);
			fill(child, ce);
		}
	}

	private static void afterInit(CodeObject cob) throws CodeSystemException {
		for (CodeObject c : cob.getChilds()) {
			afterInit(c);
		}
		if (!cob.isAfterInitCsCalled()) {
			try {
				cob.afterInitCS();
			} catch (RuntimeException e) {
				throw new CodeSystemException("afterInitCS failed in :" + cob.buildCfgHierarchyInfo() + " - " + e, e);
			}
		}
	}
}
