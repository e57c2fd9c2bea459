/*
 * Answers FHIR DSTU3 Organization searches by identifier from a Bundle XML file, parsing the file
 * again on every search, so changes to the file apply without a restart.
 */
package standin.hpd;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.annotation.RequiredParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.RestfulServer;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Organization;

/**
 * Stand-in for an HPD (healthcare provider directory) FHIR DSTU3 server: answers the Organization
 * searches by identifier (system|value or value) from the Organizations of a Bundle file, the
 * servlet's init parameter "organizations" (default spiritCfg/testData/xds/hpd/Organizations.xml).
 */
public class HpdStandInServer extends RestfulServer {

	private static final long serialVersionUID = 1L;

	public HpdStandInServer() {
		super(FhirContext.forDstu3());
	}

	@Override
	protected void initialize() {
		String file = getInitParameter("organizations") != null ? getInitParameter("organizations") : "spiritCfg/testData/xds/hpd/Organizations.xml";
		setResourceProviders(new OrganizationProvider(file));
	}

	public class OrganizationProvider implements IResourceProvider {

		private final String file;

		OrganizationProvider(String file) {
			this.file = file;
		}

		@Override
		public Class<Organization> getResourceType() {
			return Organization.class;
		}

		@Search
		public List<Organization> search(@RequiredParam(name = Organization.SP_IDENTIFIER) TokenParam identifier) throws Exception {
			try (Reader r = new FileReader(file)) {
				Bundle bundle = getFhirContext().newXmlParser().parseResource(Bundle.class, r);
				return bundle.getEntry().stream().map(e -> (Organization) e.getResource())
						.filter(o -> o.getIdentifier().stream().anyMatch(i -> identifier.getValue().equals(i.getValue())
								&& (identifier.getSystem() == null || identifier.getSystem().equals(i.getSystem()))))
						.collect(Collectors.toList());
			}
		}
	}
}
