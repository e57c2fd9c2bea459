/*
 * Reads and writes provenance records on a Hyperledger Fabric ledger through the chaincode
 * functions "get" and "set", using the query and callFunction methods inherited from HLConsumer. A
 * read runs query, then parseResponse, which unwraps two layers of Base64-encoded JSON into a
 * namespace-aware DOM, and then optionally toProvenance, which unmarshals that DOM into the PROV
 * Document type. The chain queries repeat this for each hash. They follow the Derivation in each
 * document to the hash of the entity it was derived from, and recurse until a document has none. A
 * write flattens agent, location, action, date and optional segments into one string argument
 * array. main either prints the XML of an embedded response or walks a chain for a hash given on
 * the command line.
 */
package com.lanbelor.hyperledger.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelor.config.interfaces.blockchain.HLClientCfg;
import com.lanbelor.hyperledger.client.configuration.HLClientConfiguration;
import com.lanbelor.hyperledger.client.configuration.HLConsumerConfiguration;
import com.lanbelor.hyperledger.xml.MarshallerProvider;
import com.lanbelor.hyperledger.xml.XMLUtils;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

import jakarta.xml.bind.JAXBElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.apache.commons.codec.binary.Base64;
import org.hyperledger.fabric.protos.peer.FabricProposalResponse;
import org.w3.ns.prov_.Derivation;
import org.w3.ns.prov_.Document;
import org.w3.ns.prov_.Entity;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds no state of its own; ledger access, the log field and the configuration all come from
 * HLConsumer.
 */
public class ProvenanceHLConsumer extends HLConsumer {

    public ProvenanceHLConsumer(HLConsumerConfiguration configuration, STL log) throws HLException {
        super(configuration, log);
    }

    /**
     * Returns the same chain as queryProvenanceDocumentChainByHash, with each DOM unmarshalled in
     * the same order; an HLException from any one document aborts the whole list.
     */
    public List<Document> queryProvenanceChainByHash(String hash) throws HLException {
        List<Document> ret = new ArrayList<>();
        List<org.w3c.dom.Document> docs = queryProvenanceDocumentChainByHash(hash);
        if (docs!=null) {
            for (org.w3c.dom.Document doc : docs)
                ret.add(toProvenance(doc));
        }
        return ret;
    }

    /**
     * Returns documents in derivation order: the one for hash comes first, then the one it was
     * derived from, and so on back to a document with no Derivation.
     */
    public List<org.w3c.dom.Document> queryProvenanceDocumentChainByHash(String hash) throws HLException {
        List<org.w3c.dom.Document> ret = new ArrayList<>();
        queryProvenanceDocumentChainByHash(hash, ret);
        return ret;
    }

    // Follows the derivation entity of each document to collect the whole chain
    private void queryProvenanceDocumentChainByHash(String hash, List<org.w3c.dom.Document> ret) throws HLException {
        // Any failure to fetch or parse comes back here as an HLException.
        org.w3c.dom.Document domDocument = queryProvenanceDocumentByHash(hash);
        // The document is added before it is unmarshalled, which keeps the list ordered from the
        // starting document back to its origins. A failure later on still throws, and the public
        // caller then drops the partly filled list.
        ret.add(domDocument);

        Document d = toProvenance(domDocument);

        // Only one Derivation is followed per document; if a document holds several, the stream
        // API does not specify which one findAny returns.
        Optional<Derivation> derivedFrom = d.getEntityOrActivityOrWasGeneratedBy().stream()
                .filter(Derivation.class::isInstance)
                .map(Derivation.class::cast)
                .findAny();
        if (derivedFrom.isPresent()) {

            // The used entity's ref names, by QName, an entity in this same document whose value
            // carries the source document's hash.
            QName docId = derivedFrom.get().getUsedEntity().getRef();

            if (docId != null) {

                // Looks up that entity by id among the document's own entries. Entities without a
                // value are skipped, so a ref that matches only empty entities ends the chain
                // here.
                Object o = d.getEntityOrActivityOrWasGeneratedBy().stream()
                        .filter(Entity.class::isInstance)
                        .map(Entity.class::cast)
                        .filter(x -> docId.equals(x.getId()))
                        .filter(x -> x.getValue() != null)
                        .map(Entity::getValue)
                        .findAny()
                        .orElse(null);

                if (o != null) {
                    String derivedHash = null;
                    // With JAXB any-content the value can arrive as a DOM Element, whose text
                    // content is the hash; any other value type falls back to toString.
                    if (o instanceof Element) {
                        derivedHash = ((Element) o).getTextContent();
                    } else {
                        derivedHash = o.toString();
                    }

                    // Recursion depth grows by one for each derivation link, and each step costs
                    // one more ledger query.
                    queryProvenanceDocumentChainByHash(derivedHash, ret);
                }
            }
        }
    }

    public Document queryProvenanceByHash(String hash) throws HLException {
        return toProvenance(queryProvenanceDocumentByHash(hash));
    }

    /**
     * Calls the chaincode function "get" with the hash as its single argument, then parses the
     * payload read as UTF-8 text.
     */
    public org.w3c.dom.Document queryProvenanceDocumentByHash(String hash) throws HLException {
        org.w3c.dom.Document ret = null;
        try {
            FabricProposalResponse.Response response = query("get", new String[] { hash });
            ret = parseResponse(response.getPayload().toStringUtf8());
        } catch (Exception e) {
            // Every failure is caught here, including parse errors from parseResponse, and is
            // rethrown to callers as an HLException.
            log.warn("An error happened when retrieving the HASH from the BC", e);
            throw new HLException("Unable to retrieve the HASH from the BC", e);
        }
        return ret;
    }

    public boolean insertProvenance(
            String hash,
            AgentInfo agentInfo,
            DoccumentLocationInfo doccumentLocationInfo,
            String action,
            Date date,
            Hashtable<String, String> segments
    ) throws HLException {
        // The array holds the hash followed by alternating key and value strings; the ten fixed
        // pairs give 21 elements, and the keys are passed exactly as written. ISO_INSTANT prints
        // the instant in UTC with a trailing Z, so the system zone used to build the ZonedDateTime
        // does not change the text.
        String[] args = new String[] {
                hash,
                "agentInfo.atype", agentInfo.getAtype(),
                "agentInfo.id", agentInfo.getId(),
                "agentinfo.name", agentInfo.getName(),
                "agentinfo.idp", agentInfo.getIdpNameId(),
                "locationInfo.id", doccumentLocationInfo.getId(),
                "locationInfo.name", doccumentLocationInfo.getName(),
                "locationInfo.locality", doccumentLocationInfo.getLocality(),
                "locationInfo.docid", doccumentLocationInfo.getDocumentUniqueId(),
                "action", action,
                "date", DateTimeFormatter.ISO_INSTANT.format(ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()))
        };
        // Segments are appended as further key and value pairs after the fixed ones; for example,
        // two segments turn 21 elements into 25. Hashtable iteration order is unspecified, so pair
        // order can differ between calls with equal content.
        if (segments != null && !segments.isEmpty()) {
            List<String> argList = new ArrayList<String>(Arrays.asList(args));
            Iterator<String> keys = segments.keySet().iterator();
            while(keys.hasNext()){
                String key = keys.next();
                argList.add(key);
                argList.add(segments.get(key));
            }

            // Converts the list back to an array because callFunction takes a String array.
            args = new String[argList.size()];
            args = argList.toArray(args);
        }
        // Calls the chaincode function "set" with the flattened arguments and returns the boolean
        // that callFunction gives back.
        return callFunction("set", args);
    }

    /**
     * Unwraps two layers: the outer JSON's "Provenance" field is Base64 of an inner JSON, and that
     * object's "Original" field is Base64 of the XML. Null content yields null. Only SAX, I/O and
     * parser-configuration errors are wrapped here. A missing field or a JSON value that is not an
     * object throws a runtime exception, which queryProvenanceDocumentByHash turns into an
     * HLException.
     */
    private static org.w3c.dom.Document parseResponse(String content) throws HLException {
        org.w3c.dom.Document ret = null;
        if (content!=null) {
            try {
                JsonParser jsonParser = new JsonParser();
                JsonObject res = (JsonObject) jsonParser.parse(content);
                JsonObject provenance = (JsonObject) jsonParser.parse(new InputStreamReader(new ByteArrayInputStream(Base64.decodeBase64(res.get("Provenance").getAsString()))));

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Namespace awareness keeps the namespace URIs on the PROV elements, and the JAXB
                // unmarshaller in toProvenance matches elements by those URIs.
                dbf.setNamespaceAware(true);
                // Do not resolve external entities or DTDs from ledger content
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
                ret = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.decodeBase64(provenance.get("Original").getAsString())));
            } catch (SAXException | IOException | ParserConfigurationException e) {
                throw new HLException("Unable to parse Response", e);
            }
        }
        return ret;
    }

    public static void main(String[] args) {
        // A response in the shape parseResponse expects: a JSON object whose "Provenance" field is
        // Base64 text.
        String content = "{\"Provenance\":\"eyAiT3JpZ2luYWwiIDogIlBEOTRiV3dnZG1WeWMybHZiajBpTVM0d0lpQmxibU52WkdsdVp6MGlWVlJHTFRnaVB6NDhjSEp2ZGpwa2IyTjFiV1Z1ZENCNGJXeHVjenB3Y205MlBTSm9kSFJ3T2k4dmQzZDNMbmN6TG05eVp5OXVjeTl3Y205Mkl5SWdlRzFzYm5NNmVITnBQU0pvZEhSd09pOHZkM2QzTG5jekxtOXlaeTh5TURBeEwxaE5URk5qYUdWdFlTMXBibk4wWVc1alpTSWdlRzFzYm5NNlpYZzlJblZ5YmpwMGFXRnVhVHB3Y205MllTSStQSEJ5YjNZNlpXNTBhWFI1SUhodGJHNXpPbTV6TVQwaWFIUjBjRG92TDNkM2R5NTNNeTV2Y21jdmJuTXZjSEp2ZGlNaUlHNXpNVHBwWkQwaWRHaGxiMkpxWldOMElqNDhjSEp2ZGpwc1lXSmxiRDVVYUdVZ2IySnFaV04wSUdSdlkzVnRaVzUwUEM5d2NtOTJPbXhoWW1Wc1BqeHdjbTkyT214dlkyRjBhVzl1THo0OGNISnZkanAwZVhCbFBsaE5URHd2Y0hKdmRqcDBlWEJsUGp4d2NtOTJPblpoYkhWbFBtWmthMWRLWTNSbVpuaEpMMVp0ZFdkM09UWlBXak54Ym1OWVNqUk5jakl4VEhkME1WQk9ZMVZ5T1dzOVBDOXdjbTkyT25aaGJIVmxQand2Y0hKdmRqcGxiblJwZEhrK1BIQnliM1k2WVdOMGFYWnBkSGtnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbWxrUFNKMGFHVnZZbXBsWTNSamNtVmhkR2x2YmlJK1BIQnliM1k2ZEhsd1pUNWxlRHBEVWtWQlZFVThMM0J5YjNZNmRIbHdaVDQ4TDNCeWIzWTZZV04wYVhacGRIaytQSEJ5YjNZNllXZGxiblFnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbWxrUFNKaFoyVnVkR2xrWlc1MGFXWnBaWElpUGp4d2NtOTJPblI1Y0dVK01TNHlMak11TkR3dmNISnZkanAwZVhCbFBqeG9jR1E2Wkc5amRHOXlhV1FnZUcxc2JuTTZhSEJrUFNKSlNFVklVRVFpUG1GblpXNTBhV1JsYm5ScFptbGxjand2YUhCa09tUnZZM1J2Y21sa1BqeG9jR1E2Wkc5amRHOXlibUZ0WlNCNGJXeHVjenBvY0dROUlrbElSVWhRUkNJK055NDRMams4TDJod1pEcGtiMk4wYjNKdVlXMWxQanhvY0dRNmFXUndJSGh0Ykc1ek9taHdaRDBpYVdSd0lqNTFjbTQ2ZEdsaGJta3RjM0JwY21sME9uTjBjend2YUhCa09tbGtjRDQ4TDNCeWIzWTZZV2RsYm5RK1BIQnliM1k2ZDJGelIyVnVaWEpoZEdWa1FuaytQSEJ5YjNZNlpXNTBhWFI1SUhodGJHNXpPbTV6TVQwaWFIUjBjRG92TDNkM2R5NTNNeTV2Y21jdmJuTXZjSEp2ZGlNaUlHNXpNVHB5WldZOUluUm9aVzlpYW1WamRDSXZQanh3Y205Mk9tRmpkR2wyYVhSNUlIaHRiRzV6T201ek1UMGlhSFIwY0RvdkwzZDNkeTUzTXk1dmNtY3Zibk12Y0hKdmRpTWlJRzV6TVRweVpXWTlJblJvWlc5aWFtVmpkR055WldGMGFXOXVJaTgrUEhCeWIzWTZkR2x0WlQ0eU1ERTNMVEV4TFRJeElERXhPakF3T2pVMkxqQTBOaUFyTURBd01DQlZWRU04TDNCeWIzWTZkR2x0WlQ0OEwzQnliM1k2ZDJGelIyVnVaWEpoZEdWa1FuaytQSEJ5YjNZNmQyRnpRWE56YjJOcFlYUmxaRmRwZEdnK1BIQnliM1k2WVdOMGFYWnBkSGtnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaWRHaGxiMkpxWldOMElpOCtQSEJ5YjNZNllXZGxiblFnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaVlXZGxiblJwWkdWdWRHbG1hV1Z5SWk4K1BDOXdjbTkyT25kaGMwRnpjMjlqYVdGMFpXUlhhWFJvUGp4d2NtOTJPbmRoYzBGMGRISnBZblYwWldSVWJ6NDhjSEp2ZGpwbGJuUnBkSGtnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaWRHaGxiMkpxWldOMElpOCtQSEJ5YjNZNllXZGxiblFnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaVlXZGxiblJwWkdWdWRHbG1hV1Z5SWk4K1BDOXdjbTkyT25kaGMwRjBkSEpwWW5WMFpXUlViejQ4TDNCeWIzWTZaRzlqZFcxbGJuUSsiLCAiSGlzdG9yeSIgOiBbeyJUeElkIjoiYmQ4M2FhNzY2YmI1N2ZmNjMzOWQ3OTU4MjVhNmQwYzFiYTZjNTBhYWQzMjVhMmQyNTQ2ZmE2YjE3NjJhMGM1ZCIsICJWYWx1ZSI6IlBEOTRiV3dnZG1WeWMybHZiajBpTVM0d0lpQmxibU52WkdsdVp6MGlWVlJHTFRnaVB6NDhjSEp2ZGpwa2IyTjFiV1Z1ZENCNGJXeHVjenB3Y205MlBTSm9kSFJ3T2k4dmQzZDNMbmN6TG05eVp5OXVjeTl3Y205Mkl5SWdlRzFzYm5NNmVITnBQU0pvZEhSd09pOHZkM2QzTG5jekxtOXlaeTh5TURBeEwxaE5URk5qYUdWdFlTMXBibk4wWVc1alpTSWdlRzFzYm5NNlpYZzlJblZ5YmpwMGFXRnVhVHB3Y205MllTSStQSEJ5YjNZNlpXNTBhWFI1SUhodGJHNXpPbTV6TVQwaWFIUjBjRG92TDNkM2R5NTNNeTV2Y21jdmJuTXZjSEp2ZGlNaUlHNXpNVHBwWkQwaWRHaGxiMkpxWldOMElqNDhjSEp2ZGpwc1lXSmxiRDVVYUdVZ2IySnFaV04wSUdSdlkzVnRaVzUwUEM5d2NtOTJPbXhoWW1Wc1BqeHdjbTkyT214dlkyRjBhVzl1THo0OGNISnZkanAwZVhCbFBsaE5URHd2Y0hKdmRqcDBlWEJsUGp4d2NtOTJPblpoYkhWbFBtWmthMWRLWTNSbVpuaEpMMVp0ZFdkM09UWlBXak54Ym1OWVNqUk5jakl4VEhkME1WQk9ZMVZ5T1dzOVBDOXdjbTkyT25aaGJIVmxQand2Y0hKdmRqcGxiblJwZEhrK1BIQnliM1k2WVdOMGFYWnBkSGtnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbWxrUFNKMGFHVnZZbXBsWTNSamNtVmhkR2x2YmlJK1BIQnliM1k2ZEhsd1pUNWxlRHBEVWtWQlZFVThMM0J5YjNZNmRIbHdaVDQ4TDNCeWIzWTZZV04wYVhacGRIaytQSEJ5YjNZNllXZGxiblFnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbWxrUFNKaFoyVnVkR2xrWlc1MGFXWnBaWElpUGp4d2NtOTJPblI1Y0dVK01TNHlMak11TkR3dmNISnZkanAwZVhCbFBqeG9jR1E2Wkc5amRHOXlhV1FnZUcxc2JuTTZhSEJrUFNKSlNFVklVRVFpUG1GblpXNTBhV1JsYm5ScFptbGxjand2YUhCa09tUnZZM1J2Y21sa1BqeG9jR1E2Wkc5amRHOXlibUZ0WlNCNGJXeHVjenBvY0dROUlrbElSVWhRUkNJK055NDRMams4TDJod1pEcGtiMk4wYjNKdVlXMWxQanhvY0dRNmFXUndJSGh0Ykc1ek9taHdaRDBpYVdSd0lqNTFjbTQ2ZEdsaGJta3RjM0JwY21sME9uTjBjend2YUhCa09tbGtjRDQ4TDNCeWIzWTZZV2RsYm5RK1BIQnliM1k2ZDJGelIyVnVaWEpoZEdWa1FuaytQSEJ5YjNZNlpXNTBhWFI1SUhodGJHNXpPbTV6TVQwaWFIUjBjRG92TDNkM2R5NTNNeTV2Y21jdmJuTXZjSEp2ZGlNaUlHNXpNVHB5WldZOUluUm9aVzlpYW1WamRDSXZQanh3Y205Mk9tRmpkR2wyYVhSNUlIaHRiRzV6T201ek1UMGlhSFIwY0RvdkwzZDNkeTUzTXk1dmNtY3Zibk12Y0hKdmRpTWlJRzV6TVRweVpXWTlJblJvWlc5aWFtVmpkR055WldGMGFXOXVJaTgrUEhCeWIzWTZkR2x0WlQ0eU1ERTNMVEV4TFRJeElERXhPakF3T2pVMkxqQTBOaUFyTURBd01DQlZWRU04TDNCeWIzWTZkR2x0WlQ0OEwzQnliM1k2ZDJGelIyVnVaWEpoZEdWa1FuaytQSEJ5YjNZNmQyRnpRWE56YjJOcFlYUmxaRmRwZEdnK1BIQnliM1k2WVdOMGFYWnBkSGtnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaWRHaGxiMkpxWldOMElpOCtQSEJ5YjNZNllXZGxiblFnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaVlXZGxiblJwWkdWdWRHbG1hV1Z5SWk4K1BDOXdjbTkyT25kaGMwRnpjMjlqYVdGMFpXUlhhWFJvUGp4d2NtOTJPbmRoYzBGMGRISnBZblYwWldSVWJ6NDhjSEp2ZGpwbGJuUnBkSGtnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaWRHaGxiMkpxWldOMElpOCtQSEJ5YjNZNllXZGxiblFnZUcxc2JuTTZibk14UFNKb2RIUndPaTh2ZDNkM0xuY3pMbTl5Wnk5dWN5OXdjbTkySXlJZ2JuTXhPbkpsWmowaVlXZGxiblJwWkdWdWRHbG1hV1Z5SWk4K1BDOXdjbTkyT25kaGMwRjBkSEpwWW5WMFpXUlViejQ4TDNCeWIzWTZaRzlqZFcxbGJuUSsiLCAiVGltZXN0YW1wIjoiMjAxNy0xMS0yMSAxMTowMDo1Ni4wNTMgKzAwMDAgVVRDIiwgIklzRGVsZXRlIjoiZmFsc2UifV19\"}";
        try {
            // With a hash (and a "CodeSystem:HLClient key", by default SusiSample:hlClient) the records of that document and
            // of those it derives from are read from the ledger instead.
            if (args.length > 0) {
                STL stl = new STLSysOut();
                // The second argument, if present, names the configuration resource to load, which
                // is cast to HLClientCfg.
                HLClientConfiguration client = new HLClientConfiguration((HLClientCfg) SUSICfgAccess.accessResource(args.length > 1 ? args[1] : "SusiSample:hlClient"));
                for (org.w3c.dom.Document doc : new ProvenanceHLConsumer(new HLConsumerConfiguration(client, stl), stl).queryProvenanceDocumentChainByHash(args[0]))
                    System.out.println(XMLUtils.serialize(doc));
                return;
            }
            // With no arguments no ledger is contacted; the embedded response is parsed and its
            // XML is printed.
            System.out.println(XMLUtils.serialize(parseResponse(content)));
        } catch (Exception e) {
            // Errors are printed rather than rethrown, so main still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * The unmarshaller returns a JAXBElement that wraps the PROV Document. Any failure becomes an
     * HLException, including a ClassCastException from an unexpected root type.
     */
    private static Document toProvenance(org.w3c.dom.Document doc) throws HLException {
        Document ret = null;
        try {
            ret = (Document) ((JAXBElement<?>) MarshallerProvider.getProvenanceUnmarshaller().unmarshal(new DOMSource(doc))).getValue();
        } catch (Exception e) {
            throw new HLException("Unable to parse response", e);
        }
        return ret;
    }
}
