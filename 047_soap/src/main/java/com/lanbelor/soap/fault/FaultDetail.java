package com.lanbelor.soap.fault;

import org.w3c.dom.Element;

/** The Detail element of a received {@link Fault}. */
public class FaultDetail {

    private final Element element;

    public FaultDetail(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
