package com.lanbelor.xml.inspection.data;

/**
 * A compiled path, matched against elements by XmlInspector.compareNodes.
 */
public class CNode {

	private final CExpression expression;

	public CNode(CExpression expression) {
		this.expression = expression;
	}

	public CExpression expression() {
		return expression;
	}
}
