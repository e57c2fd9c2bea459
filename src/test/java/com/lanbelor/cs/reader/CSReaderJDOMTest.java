/*
 * Loads code systems from the test resources' cs directory through CSAccess and checks how the
 * reader maps elements to classes, initialises them and resolves names up the hierarchy. setUp
 * must run first: it sets the directory property and registers element names with COBClassModel,
 * including the nested Order class, which records whether its children finished afterInitCS before
 * itself. The tests then cover reading into registered and plain classes, value-set codes, and the
 * failures for a missing file or a missing mandatory attribute.
 */
package com.lanbelor.cs.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.cdm.cfg.Incubation;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.susi.hl7.v2.srv.handler.ByteRplc;
import com.lanbelor.susi.security.cfg.TestIdentities;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

public class CSReaderJDOMTest {

	/** records whether its children were initialised before itself */
	public static class Order extends CI {
		private static final long serialVersionUID = 1L;
		/**
		 * Set during afterInitCS and read by the test to check the order of initialisation.
		 */
		boolean childsFirst;

		@Override
		public void afterInitCS() throws CodeSystemException {
			// Evaluated before super.afterInitCS runs; allMatch gives true for an order without
			// children.
			childsFirst = getChilds().stream().allMatch(CodeObject::isAfterInitCsCalled);
			super.afterInitCS();
		}
	}

	@BeforeAll
	static void setUp() throws Exception {
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(CSReaderJDOMTest.class.getResource("/cs").toURI()).getPath());
		// Element names are bound to classes here, before any load; an element with no registered
		// class is read as a plain CI, as Rules shows.
		COBClassModel.instance().addClassDef("TestIdentities", TestIdentities.class, "test identities");
		COBClassModel.instance().addClassDef("ByteRplc", ByteRplc.class, "byte replacement");
		COBClassModel.instance().addClassDef("Incubation", Incubation.class);
		COBClassModel.instance().addClassDef("Order", Order.class);
	}

	private static CS load(String name) throws CodeSystemException {
		// Each call builds a new CSAccess for a SchemeSetSystemImpl definition; the first test
		// shows that a second load returns the same code system instance.
		return new CSAccess<CS>(new CodeSystemDef(name, SchemeSetSystemImpl.class.getName()), null).cs();
	}

	@Test
	void readsCodeSystemIntoRegisteredClasses() throws Exception {
		CS cs = load("ReaderTest");
		assertSame(cs, load("ReaderTest"));
		assertEquals("ReaderTest", cs.getName());

		TestIdentities ids = (TestIdentities) cs.getCI("testIds");
		assertTrue(ids.isTestHCP("2.16.756.1"));
		assertFalse(ids.isTestHCP("2.16.756.2"), "inactive entry");
		assertFalse(ids.isTestHCP("2.16.756.3"));

		CodeObject rules = cs.getCI("Rules");
		assertEquals(CI.class, rules.getClass());
		ByteRplc rplc = (ByteRplc) rules.getCL("ByteRplc");
		assertEquals("a", rplc.rplcBytes());
		assertEquals("b", rplc.newBytes());
		assertNull(rplc.startFilter());
		assertEquals("^[0-9]+$", cs.getCP("regEx").getText());

		Incubation inc = (Incubation) cs.getCI("inc");
		assertEquals("2.days", inc.getIncubationTime());
		assertEquals(3, inc.getOrderType());

		Order outer = (Order) rules.getCI("outer");
		Order inner = (Order) outer.getCI("inner");
		assertTrue(outer.childsFirst);
		// The path is the code system name, then each element, with Order elements written as
		// class name followed by the element name in brackets.
		assertEquals("ReaderTest/Rules/Order[outer]/Order[inner]", inner.buildCfgHierarchyInfo());
		// Lookups from inner reach objects held at the code system and Rules levels, by name and
		// by element name; an unknown name gives null instead of an exception.
		assertSame(ids, inner.resolveHierarchical("testIds"));
		assertSame(rplc, inner.resolveHierarchicalByElemName("ByteRplc"));
		assertNull(inner.resolveHierarchical("unknown"));
		assertSame(cs, inner.getCS());
	}

	@Test
	void valueSetCodesInheritTheCodingScheme() throws Exception {
		SchemeSetSystem s = new CSAccess<SchemeSetSystem>(new CodeSystemDef("ReaderTest", SchemeSetSystemImpl.class.getName()), null).cs();
		Code f1 = s.schemeSetNN("Facility").getCode("F1");
		assertEquals("F1", f1.getCode());
		assertEquals("2.16.756.5", f1.getCodingScheme());
		assertEquals("GDA-1", f1.getValue());
		Code f2 = s.schemeSetNN("Facility").getCodeNN("X2");
		assertEquals("1.2.3", f2.codeSystem().code());
		// getCode yields null for a code not in the set, while an unknown scheme set name makes
		// schemeSetNN throw.
		assertNull(s.schemeSetNN("Facility").getCode("F3"));
		assertThrows(CodeSystemException.class, () -> s.schemeSetNN("Unknown"));
	}

	@Test
	void loadFailsForMissingFileOrMandatoryAttribute() {
		// exists reports false, and load then fails with CodeSystemException instead of returning
		// null.
		assertFalse(CSStoreImpl.instance().exists("Missing"));
		assertThrows(CodeSystemException.class, () -> load("Missing"));
		CodeSystemException e = assertThrows(CodeSystemException.class, () -> load("ReaderTestBroken"));
		// The message must name both the missing attribute and the path of the element lacking it;
		// it also serves as the assertion's failure text.
		assertTrue(e.getMessage().contains("newBytes") && e.getMessage().contains("ReaderTestBroken/Rules/ByteRplc"), e.getMessage());
	}
}
