// Stand-in for a PIX manager / PDQ supplier / XCPD responding gateway / MPI (remote HL7 v3 servers); not product code, see README "Stand-ins".
package standin.hl7v3;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.DuplicatesResolvedExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponsePatientExtractor;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.AcknowledgementCreator;
import com.lanbelor.hl7v3.messages.creators.CrossGatewayPatientResponseCreator;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesResponseCreator;
import com.lanbelor.hl7v3.messages.patient.creators.FindCandidatesResponsePatientCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02ParameterList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Person;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.holders.EntityNameHolder;
import com.lanbelor.hl7v3.ws.interfaces.EntityNamePart;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for a PIX manager, PDQ supplier, XCPD responding gateway or MPI: the last handler of a SOAP transaction that
 * keeps patients and answers from them.
 * <ul>
 * <li>Attributes: patients (the data file: <code>registries/registry[@name]/patient</code> elements, PDQ response
 * patients in the urn:hl7-org:v3 namespace), registry (the name of the registry of that file this handler keeps; handlers
 * naming the same registry share its patients). The registry is read when the configuration is loaded.</li>
 * <li>Feeds (PRPA_IN201301UV02 add, 201302 revise: the patient holding one of the fed ids is replaced by the fed one,
 * which keeps the held ids of other domains; 201303 nullify; 201304 merge: the patients holding a prior id are removed and
 * their ids of domains the survivor has no id of move to the survivor) answered with an MCCI_IN000002UV01 AA.</li>
 * <li>PIX query (PRPA_IN201309UV02): the ids of the patient holding the queried id (only those of the data sources, if
 * any), else AE with detail code 204.</li>
 * <li>PDQ and XCPD query (PRPA_IN201305UV02): the patients matching all of id, name, birth time, gender and telecom
 * given (other ids only of the scoping organizations asked, if any); query response code OK, NF when none. XCPD patients
 * have the attribute homeCommunityId as custodian.</li>
 * </ul>
 */
public class PatientRegistryStandInHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	/** a registry's patients and the configuration it was read for */
	private record Registry(Object cs, List<PRPAMT201310UV02Patient> patients) {
	}

	private static final Map<String, Registry> REGISTRIES = new ConcurrentHashMap<>();

	private String registry;
	private String homeCommunityId;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		String file = handler().getAttrValNotNull("patients");
		registry = file + "#" + handler().getAttrValNotNull("registry");
		homeCommunityId = handler().getAttrVal("homeCommunityId", "1.2.3.999.20");
		Registry held = REGISTRIES.get(registry);
		if (held != null && held.cs() == ((COB) handler()).getCS())
			return;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			NodeList registries = f.newDocumentBuilder().parse(Path.of(file).toFile()).getDocumentElement().getElementsByTagNameNS(MarshallingUtils.NS, "registry");
			List<PRPAMT201310UV02Patient> patients = new ArrayList<>();
			for (int i = 0; i < registries.getLength(); i++) {
				Element r = (Element) registries.item(i);
				if (!r.getAttribute("name").equals(handler().getAttrVal("registry")))
					continue;
				NodeList list = r.getElementsByTagNameNS(MarshallingUtils.NS, "patient");
				for (int j = 0; j < list.getLength(); j++)
					patients.add(withConfidence(MarshallerProvider.getPixManagerUnmarshaller().unmarshal(list.item(j), PRPAMT201310UV02Patient.class).getValue()));
			}
			REGISTRIES.put(registry, new Registry(((COB) handler()).getCS(), patients));
		} catch (Exception e) {
			throw new CodeSystemException("cannot read the patients of registry " + registry + ": " + e);
		}
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		List<PRPAMT201310UV02Patient> patients = REGISTRIES.get(registry).patients();
		try {
			Message rq = MessageUnmarshaller.unmarshall(STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true));
			HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());
			Message rsp;
			synchronized (patients) {
				if (rq instanceof PRPAIN201309UV02 pix) {
					rsp = pix(pix, patients);
				} else if (rq instanceof PRPAIN201305UV02 pdq) {
					rsp = pdq(pdq, patients, action == HL7V3Action.XCPD_QUERY);
				} else {
					feed(rq, patients, action);
					trans.stl().info(action + " stored, registry " + registry + " holds " + patients.size() + " patient(s)");
					AcknowledgementCreator ack = new AcknowledgementCreator();
					ack.setSender(MessageExtractor.extractReceiverID(rq), MessageExtractor.extractReceiverOrganizationID(rq));
					ack.addReceiver(MessageExtractor.extractSenderID(rq), MessageExtractor.extractSenderOrganizationID(rq));
					rsp = ack.getMessage();
				}
			}
			trans.data().createSetSoapRsp(MessageMarshaller.toDocument(rsp).getDocumentElement(), trans.stl());
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.toString(), handler().buildCfgHierarchyInfo(), e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	private void feed(Message rq, List<PRPAMT201310UV02Patient> patients, HL7V3Action action) throws JAXBException {
		PRPAMT201310UV02Patient fed = copy(PatientExtractor.extractPatient(rq));
		if (action == HL7V3Action.PATIENT_DELETE) {
			patients.removeIf(p -> holdsAny(p, fed.getId()));
			return;
		}
		PRPAMT201310UV02Patient held = patients.stream().filter(p -> holdsAny(p, ids(fed))).findFirst().orElse(null);
		// a revise of the ids alone keeps the held person
		if (fed.getPatientPerson() == null)
			fed.setPatientPerson(held != null ? held.getPatientPerson()
					: ObjectFactories.xcpdgatewayObjectFactory.createPRPAMT201310UV02PatientPatientPerson(new PRPAMT201310UV02Person()));
		if (rq instanceof PRPAIN201304UV02 merge) {
			List<II> prior = DuplicatesResolvedExtractor.extractReplacementIDs(merge);
			for (PRPAMT201310UV02Patient donor : patients.stream().filter(p -> p != held && holdsAny(p, prior)).toList()) {
				patients.remove(donor);
				keepOtherDomains(fed, donor);
			}
		}
		if (held != null) {
			keepOtherDomains(fed, held);
			patients.set(patients.indexOf(held), fed);
		} else {
			patients.add(fed);
		}
		withConfidence(fed);
	}

	/** the patient with the match confidence 100 of a PDQ answer, unless it has one */
	private static PRPAMT201310UV02Patient withConfidence(PRPAMT201310UV02Patient p) {
		if (FindCandidatesResponsePatientExtractor.extractMatchDistance(p, null) == null)
			new FindCandidatesResponsePatientCreator(p).addMatchConfidence(100d);
		return p;
	}

	/** the ids of from of domains that to has no id of become other ids of to */
	private static void keepOtherDomains(PRPAMT201310UV02Patient to, PRPAMT201310UV02Patient from) {
		List<String> roots = ids(to).stream().map(II::getRoot).toList();
		for (II id : ids(from)) {
			if (!roots.contains(id.getRoot())) {
				PRPAMT201310UV02OtherIDs other = new PRPAMT201310UV02OtherIDs();
				other.getClassCode().add("PAT");
				other.getId().add(id);
				person(to).getAsOtherIDs().add(other);
			}
		}
	}

	private Message pix(PRPAIN201309UV02 rq, List<PRPAMT201310UV02Patient> patients) throws JAXBException {
		PRPAMT201307UV02QueryByParameter query = rq.getControlActProcess().getQueryByParameter().getValue();
		List<II> asked = query.getParameterList().getPatientIdentifier().stream().flatMap(p -> p.getValue().stream()).toList();
		List<String> sources = query.getParameterList().getDataSource().stream().flatMap(d -> d.getValue().stream()).map(II::getRoot).toList();
		PRPAMT201310UV02Patient found = patients.stream().filter(p -> holdsAny(p, asked)).findFirst().orElse(null);
		Element root = MarshallingUtils.element("PRPA_IN201310UV02", "ITSVersion", "XML_1.0");
		header(root, "PRPA_IN201310UV02", rq);
		Element ack = MarshallingUtils.child(root, "acknowledgement");
		MarshallingUtils.child(ack, "typeCode", "code", found == null ? "AE" : "AA");
		MarshallingUtils.id(MarshallingUtils.child(ack, "targetMessage"), "id", rq.getId());
		if (found == null) {
			Element detail = MarshallingUtils.child(ack, "acknowledgementDetail", "typeCode", "E");
			MarshallingUtils.child(detail, "code", "code", "204", "codeSystem", "2.16.840.1.113883.5.1100");
			MarshallingUtils.child(detail, "text").setTextContent("Unknown Key Identifier");
		}
		Element cap = MarshallingUtils.child(root, "controlActProcess", "classCode", "CACT", "moodCode", "EVN");
		MarshallingUtils.child(cap, "code", "code", "PRPA_TE201310UV02", "codeSystem", "2.16.840.1.113883.1.6");
		if (found != null) {
			Element event = MarshallingUtils.child(MarshallingUtils.child(cap, "subject", "typeCode", "SUBJ"), "registrationEvent", "classCode", "REG", "moodCode", "EVN");
			MarshallingUtils.child(event, "statusCode", "code", "active");
			Element patient = MarshallingUtils.child(MarshallingUtils.child(event, "subject1", "typeCode", "SBJ"), "patient", "classCode", "PAT");
			for (II id : ids(found))
				if (sources.isEmpty() || sources.contains(id.getRoot()))
					MarshallingUtils.id(patient, "id", id);
			MarshallingUtils.child(patient, "statusCode", "code", "active");
			MarshallingUtils.child(MarshallingUtils.child(patient, "patientPerson", "classCode", "PSN", "determinerCode", "INSTANCE"), "name", "nullFlavor", "NA");
			MarshallingUtils.id(MarshallingUtils.child(MarshallingUtils.child(event, "custodian", "typeCode", "CST"), "assignedEntity", "classCode", "ASSIGNED"), "id",
					IdentifierCreator.createIdentifier(homeCommunityId, null));
		}
		Element queryAck = MarshallingUtils.child(cap, "queryAck");
		MarshallingUtils.id(queryAck, "queryId", query.getQueryId());
		MarshallingUtils.child(queryAck, "queryResponseCode", "code", found == null ? "AE" : "OK");
		MarshallerProvider.getPixManagerMarshaller().marshal(rq.getControlActProcess().getQueryByParameter(), cap);
		return MarshallingUtils.fromElement(root, PRPAIN201310UV02.class);
	}

	/** id, creation time, interaction, codes, the request's sender as receiver and its receiver as sender */
	private static void header(Element root, String interaction, Message rq) {
		MarshallingUtils.header(root, interaction, "NE");
		device(root, "receiver", "RCV", MessageExtractor.extractSenderID(rq));
		device(root, "sender", "SND", MessageExtractor.extractReceiverID(rq));
	}

	private static void device(Element parent, String name, String typeCode, II id) {
		Element device = MarshallingUtils.child(MarshallingUtils.child(parent, name, "typeCode", typeCode), "device", "classCode", "DEV", "determinerCode", "INSTANCE");
		MarshallingUtils.id(device, "id", id == null ? IdentifierCreator.createIdentifier("1.2.3.999.20", null) : id);
	}

	private Message pdq(PRPAIN201305UV02 rq, List<PRPAMT201310UV02Patient> patients, boolean xcpd) throws JAXBException {
		PRPAMT201306UV02QueryByParameter query = FindCandidatesExtractor.extractQueryByParameter(rq);
		PRPAMT201306UV02ParameterList params = query.getParameterList();
		List<String> scoping = params.getOtherIDsScopingOrganization().stream().flatMap(o -> o.getValue().stream()).map(II::getRoot).toList();
		List<PRPAMT201310UV02Patient> found = patients.stream().filter(p -> matches(p, params)).toList();
		FindCandidatesResponseCreator creator = xcpd ? new CrossGatewayPatientResponseCreator() : new FindCandidatesResponseCreator();
		creator.setSender(FindCandidatesExtractor.extractReceiverID(rq), FindCandidatesExtractor.extractReceiverOrganizationID(rq));
		creator.addReceiver(FindCandidatesExtractor.extractSenderID(rq), FindCandidatesExtractor.extractSenderOrganizationID(rq));
		creator.addINFOAcknowledgement(rq.getId());
		creator.setqueryByParameter(query);
		creator.setQueryAck(CodeCreator.createCode(found.isEmpty() ? "NF" : "OK", CS.class), query.getQueryId(), found.size(), found.size(), 0);
		for (PRPAMT201310UV02Patient p : found) {
			PRPAMT201310UV02Patient answer = copy(p);
			if (!scoping.isEmpty())
				person(answer).getAsOtherIDs().removeIf(o -> o.getId().stream().noneMatch(id -> scoping.contains(id.getRoot())));
			if (xcpd)
				((CrossGatewayPatientResponseCreator) creator).addPatient(answer, homeCommunityId);
			else
				creator.addPatient(answer);
		}
		return creator.getMessage();
	}

	/** all criteria given in the query match, and there is at least one */
	private static boolean matches(PRPAMT201310UV02Patient p, PRPAMT201306UV02ParameterList q) {
		PRPAMT201310UV02Person person = person(p);
		List<II> ids = q.getLivingSubjectId().stream().flatMap(x -> x.getValue().stream()).toList();
		List<EN> names = q.getLivingSubjectName().stream().flatMap(x -> x.getValue().stream()).toList();
		List<IVLTS> births = q.getLivingSubjectBirthTime().stream().flatMap(x -> x.getValue().stream()).toList();
		List<CE> genders = q.getLivingSubjectAdministrativeGender().stream().flatMap(x -> x.getValue().stream()).toList();
		List<TEL> telecoms = q.getPatientTelecom().stream().flatMap(x -> x.getValue().stream()).toList();
		if (ids.isEmpty() && names.isEmpty() && births.isEmpty() && genders.isEmpty() && telecoms.isEmpty())
			return false;
		return (ids.isEmpty() || holdsAny(p, ids))
				&& names.stream().allMatch(n -> person.getName().stream().anyMatch(held -> nameMatches(new EntityNameHolder(n), new EntityNameHolder(held))))
				&& births.stream().allMatch(b -> person.getBirthTime() != null && b.getValue() != null && person.getBirthTime().getValue().startsWith(b.getValue()))
				&& genders.stream().allMatch(g -> person.getAdministrativeGenderCode() != null && Objects.equals(g.getCode(), person.getAdministrativeGenderCode().getCode()))
				&& telecoms.stream().allMatch(t -> person.getTelecom().stream().anyMatch(h -> Objects.equals(t.getValue(), h.getValue())));
	}

	/** each family and given name asked is one of the held name's (ignoring case) */
	private static boolean nameMatches(EntityNameHolder asked, EntityNameHolder held) {
		Function<List<EntityNamePart>, List<String>> values = l -> l.stream().map(x -> x.getValue().trim().toLowerCase()).collect(Collectors.toList());
		return values.apply(held.getFamily()).containsAll(values.apply(asked.getFamily())) && values.apply(held.getGiven()).containsAll(values.apply(asked.getGiven()));
	}

	private static boolean holdsAny(PRPAMT201310UV02Patient p, List<II> asked) {
		return ids(p).stream().anyMatch(id -> asked.stream().anyMatch(a -> Objects.equals(a.getRoot(), id.getRoot()) && Objects.equals(a.getExtension(), id.getExtension())));
	}

	/** the patient's ids, then its other ids */
	private static List<II> ids(PRPAMT201310UV02Patient p) {
		List<II> ret = new ArrayList<>(p.getId());
		if (p.getPatientPerson() != null)
			person(p).getAsOtherIDs().forEach(o -> ret.addAll(o.getId()));
		return ret;
	}

	private static PRPAMT201310UV02Person person(PRPAMT201310UV02Patient p) {
		return p.getPatientPerson().getValue();
	}

	/** a patient of any patient message as a new PDQ response patient */
	private static PRPAMT201310UV02Patient copy(Object patient) throws JAXBException {
		return (PRPAMT201310UV02Patient) MarshallingUtils.convert(new JAXBElement<>(new QName(MarshallingUtils.NS, "patient"), (Class<Object>) patient.getClass(), patient),
				MarshallerProvider.getPixManagerMarshaller(), MarshallerProvider.getPixManagerUnmarshaller(), PRPAMT201310UV02Patient.class);
	}
}
