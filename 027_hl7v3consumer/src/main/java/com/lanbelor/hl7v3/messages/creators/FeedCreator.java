/*
 * Builds the skeleton of a patient feed message as DOM and converts it once, in the constructor,
 * to the generated type M. The skeleton has the header, a control act with the trigger event code,
 * and one subject holding an active registration event with an active patient and an empty person.
 * Later calls change that M in place through reflection. call finds a public method by name and
 * argument count, and set converts a DOM fragment to a setter's parameter type. So one body serves
 * every message class whose generated accessors share names, and subclasses pass only the
 * interaction, trigger event and class.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.FeedMessageCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

import jakarta.xml.bind.JAXBElement;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base of the feed message creators: a message M with id, creation time, interaction and one active registration event
 * of a patient, changed in place. The parts every feed message has (sender, receivers, control act reason, registration
 * event, patient) are reached by their generated accessors, which differ in type from message to message.
 */
public abstract class FeedCreator<M extends Message, P extends Patient> implements FeedMessageCreator<M, P>
{
	/**
	 * Set once; every method changes this same instance, so a message already returned by
	 * getMessage also shows later changes.
	 */
	protected final M message;

	/**
	 * The interaction names both the root element and the header's interaction. The empty
	 * patientPerson made here lets subclasses, such as the duplicates resolved creator, add names
	 * through getPatientPerson().getValue().
	 */
	protected FeedCreator(String interaction, String triggerEvent, Class<M> clazz)
	{
		Element e = MarshallingUtils.element(interaction, "ITSVersion", "XML_1.0");
		MarshallingUtils.header(e, interaction, "AL");
		Element cap = MarshallingUtils.child(e, "controlActProcess", "classCode", "CACT", "moodCode", "EVN");
		MarshallingUtils.child(cap, "code", "code", triggerEvent, "codeSystem", "2.16.840.1.113883.1.6");
		Element event = MarshallingUtils.child(MarshallingUtils.child(cap, "subject", "typeCode", "SUBJ"), "registrationEvent", "classCode", "REG",
				"moodCode", "EVN");
		MarshallingUtils.child(event, "statusCode", "code", "active");
		Element patient = MarshallingUtils.child(MarshallingUtils.child(event, "subject1", "typeCode", "SBJ"), "patient", "classCode", "PAT");
		MarshallingUtils.child(patient, "statusCode", "code", "active");
		MarshallingUtils.child(patient, "patientPerson", "classCode", "PSN", "determinerCode", "INSTANCE");
		// After this conversion the DOM e is no longer used, so later changes go to message only.
		message = MarshallingUtils.fromElement(e, clazz);
	}

	@Override
	public M getMessage()
	{
		return message;
	}

	@Override
	public void setSender(II deviceId, II organizationId)
	{
		// Reflection is needed because each message class has its own generated setSender; calling
		// it again replaces the earlier sender.
		call(message, "setSender", SenderCreator.createSender(deviceId, organizationId, MCCIMT000100UV01Sender.class));
	}

	/**
	 * getReceiver returns the message's own list, so appending to it adds a receiver; its element
	 * type differs per message, hence the unchecked cast.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void addReceiver(II deviceId, II organizationId)
	{
		((List<Object>)call(message, "getReceiver")).add(SenderCreator.createSender(deviceId, organizationId, MCCIMT000100UV01Receiver.class));
	}

	/**
	 * Each call appends one more reason code to the control act process.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void addControlActProcessReasonCode(CE code)
	{
		((List<Object>)call(call(message, "getControlActProcess"), "getReasonCode")).add(code);
	}

	/**
	 * The organization goes through a setter, so a second call replaces the first. contactParty is
	 * always written, even when telecom is null; only the telecom's value is copied.
	 */
	@Override
	public void addProviderOrganization(II id, String name, TEL telecom)
	{
		Element org = MarshallingUtils.element("providerOrganization", "classCode", "ORG", "determinerCode", "INSTANCE");
		MarshallingUtils.id(org, "id", id);
		if(name != null)
			MarshallingUtils.child(org, "name").setTextContent(name);
		Element contact = MarshallingUtils.child(org, "contactParty", "classCode", "CON");
		if(telecom != null)
			MarshallingUtils.child(contact, "telecom", "value", telecom.getValue());
		set(patient(), "setProviderOrganization", org);
	}

	@Override
	public void addCustodian(II id, String name)
	{
		// Only the assigned entity is kept in a variable, so its parent, the custodian element, is
		// what gets handed to set.
		Element entity = MarshallingUtils.child(MarshallingUtils.element("custodian", "typeCode", "CST"), "assignedEntity", "classCode", "ASSIGNED");
		MarshallingUtils.id(entity, "id", id);
		Element org = MarshallingUtils.child(entity, "assignedOrganization", "classCode", "ORG", "determinerCode", "INSTANCE");
		if(name != null)
			MarshallingUtils.child(org, "name").setTextContent(name);
		set(registrationEvent(), "setCustodian", (Element)entity.getParentNode());
	}

	/** the registration event of the (first) subject */
	protected Object registrationEvent()
	{
		// Index 0 is the single subject the constructor created; the list is reached by reflection
		// because its type differs per message.
		return call(((List<?>)call(call(message, "getControlActProcess"), "getSubject")).get(0), "getRegistrationEvent");
	}

	@SuppressWarnings("unchecked")
	protected P patient()
	{
		// The cast to P is unchecked; a wrong P only fails where the caller uses the result.
		return (P)call(call(registrationEvent(), "getSubject1"), "getPatient");
	}

	/** calls the public method of this name and argument count on target */
	protected static Object call(Object target, String name, Object... args)
	{
		try
		{
			// An exception thrown inside the invoked method arrives as an
			// InvocationTargetException, a ReflectiveOperationException, so it is wrapped here
			// too.
			return method(target, name, args.length).invoke(target, args);
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalStateException("cannot call " + name + " on " + target.getClass().getSimpleName(), e);
		}
	}

	/**
	 * Parameter types are not compared, so among overloads with the same count, whichever
	 * getMethods lists first is used.
	 */
	private static Method method(Object target, String name, int args) throws NoSuchMethodException
	{
		for(Method m : target.getClass().getMethods())
			if(m.getName().equals(name) && m.getParameterCount() == args)
				return m;
		throw new NoSuchMethodException(name);
	}

	/** calls the setter of this name on target with the element read as the setter's parameter type */
	protected static void set(Object target, String setter, Element value)
	{
		try
		{
			Method m = method(target, setter, 1);
			// For a JAXBElement parameter, the declared type argument decides the unmarshal
			// target; for example, setX(JAXBElement<Y>) unmarshals the element as Y and passes the
			// resulting JAXBElement. Any other parameter type is read directly by fromElement.
			Class<?> type = m.getParameterTypes()[0];
			if(type == JAXBElement.class)
				m.invoke(target, MarshallerProvider.getPixManagerUnmarshaller().unmarshal(value,
						(Class<?>)((ParameterizedType)m.getGenericParameterTypes()[0]).getActualTypeArguments()[0]));
			else
				m.invoke(target, MarshallingUtils.fromElement(value, type));
		}
		catch(Exception e)
		{
			// Exception rather than ReflectiveOperationException, because unmarshal throws
			// JAXBException and the cast of the generic type can fail.
			throw new IllegalStateException("cannot call " + setter + " on " + target.getClass().getSimpleName(), e);
		}
	}
}
