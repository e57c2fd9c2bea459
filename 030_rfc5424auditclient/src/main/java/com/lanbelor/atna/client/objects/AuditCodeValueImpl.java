package com.lanbelor.atna.client.objects;

import org.w3c.dom.Element;

/**
 * A coded value of an audit message (code, display name, original text, code system), written as
 * the attributes csd-code, codeSystemName, displayName and originalText (the display name when
 * none is given).
 */
public class AuditCodeValueImpl {

	private final String code;
	private final String displayName;
	private final String originalText;
	private final AuditCodeSystemImpl codeSystem;

	public AuditCodeValueImpl(String code, String displayName, String originalText, AuditCodeSystemImpl codeSystem) {
		this.code = code;
		this.displayName = displayName;
		this.originalText = originalText;
		this.codeSystem = codeSystem;
	}

	void write(Element e) {
		e.setAttribute("csd-code", code);
		if (codeSystem != null) {
			if (codeSystem.codeSystem != null) {
				e.setAttribute("codeSystem", codeSystem.codeSystem);
			}
			e.setAttribute("codeSystemName", codeSystem.codeSystemName);
		}
		if (displayName != null) {
			e.setAttribute("displayName", displayName);
		}
		e.setAttribute("originalText", originalText != null ? originalText : displayName);
	}
}
