/*
 * Renders a death notification request and the matching service response as a three-page PDF with
 * PDFBox. createPdf loads the value font, adds the three pages and passes each to one page method.
 * Each page method reads the AnzeigeTod from the request and draws a title, table rows, a footer
 * and a page ID line. The row methods addHeaderTable, addTable, addTable2 and addTable3 share the
 * field initY as a cursor that moves down the page, and each page method resets it to the page top
 * before its first row. Every table border is queued as a rectangle and drawn by one stroke just
 * before the page's content stream is closed, and missing data prints as "---".
 */
package com.dalvelia.announcement.pdf;

import com.dalvelia.announcement.ws.AnzeigeTod;
import com.dalvelia.announcement.ws.AnzeigeTodRequest;
import com.dalvelia.announcement.ws.ArtObduktionTyp;
import com.dalvelia.announcement.ws.EntscheidungTyp;
import com.dalvelia.announcement.ws.KompakteNichtNatuerlichePersonTyp;
import com.dalvelia.announcement.ws.NatuerlichePersonTyp;
import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.Response;
import com.dalvelia.announcement.ws.VerfahrensResponse;
import com.dalvelia.announcement.ws.Zpsboolean;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Unmarshaller;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * An instance keeps per-run state in valueFont and initY, so two createPdf calls must not run on
 * one instance at the same time. main creates a fresh instance for its single run.
 */
public class DeathAnnoncementPdfCreator2 {

	// the font of the values: names and places may hold letters outside WinAnsi (e.g. Ł, ř), which Helvetica cannot show
	private PDFont valueFont;

	/**
	 * Vertical cursor in PDF points, measured up from the page bottom. Each row method draws
	 * downward from here and then lowers it by the height it drew. Page methods reset it to
	 * pageHeight - 25, which is 767 on the 792-point Letter page that new PDPage() creates.
	 */
	private int initY = 0;

	/**
	 * Command-line entry. args[0] is the request XML and args[1] the response XML, and each falls
	 * back to a fixed path when absent. The PDF is written to announcement.pdf in the working
	 * directory.
	 */
	public static void main(String[] args) throws Exception {

		// Request and response have different root classes, so each gets its own JAXB context.
		// Each cast assumes that file's root element maps to that class.
		Unmarshaller unmarshallerRequest = JAXBContext.newInstance(Request.class).createUnmarshaller();
		Request announcementRequest = (Request) unmarshallerRequest.unmarshal(new File(args.length > 0 ? args[0] : "C:\\Users\\Max Muster\\Desktop\\Todesanzeige\\trials\\NöTestsystem\\request-complete.xml"));

		Unmarshaller unmarshallerResponse = JAXBContext.newInstance(Response.class).createUnmarshaller();
		Response announcementResponse = (Response) unmarshallerResponse.unmarshal(new File(args.length > 1 ? args[1] : "C:\\Users\\Max Muster\\Desktop\\Todesanzeige\\trials\\responseOK.txt"));

		// The caller owns this stream and closes it after createPdf returns, because createPdf
		// only saves into it.
		FileOutputStream fos = new FileOutputStream("announcement.pdf");
		new DeathAnnoncementPdfCreator2().createPdf(announcementRequest, announcementResponse, fos);
		fos.close();
	}

	/**
	 * Builds the whole document into outputStream and leaves that stream open. Any exception from
	 * date parsing, lookups or drawing propagates to the caller, and the finally block still
	 * closes the PDDocument.
	 */
	public void createPdf(Request announcementRequest, Response announcementResponse, OutputStream outputStream) throws Exception {

		// Document
		PDDocument document = new PDDocument();
		try {
		// A Type0 font is embedded into the document it is loaded for, so it is loaded again on
		// every call. It must be set before any row method draws a value. The TTF is read from
		// PDFBox's own jar resources.
		valueFont = PDType0Font.load(document, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));

		// first Page (Person data)
		PDPage page = new PDPage();
		// All three pages are added up front in page order, so the fixed footers "Seite 1/3" to
		// "Seite 3/3" match their position. Each fill method then only receives its own page.
		document.addPage(page);

		// second Page (Medicin data)
		PDPage page2 = new PDPage();
		document.addPage(page2);

		// third page (Medicin person data)
		PDPage page3 = new PDPage();
		document.addPage(page3);

		// fill in person data
		addPersonDataPage(announcementRequest, announcementResponse, document, page);

		// fill in medicin data
		addMedicalDataPage(announcementRequest, announcementResponse, document, page2);

		// fill in medicin person
		addMedicalPersonDataPage(announcementRequest, announcementResponse, document, page3);

		// Saving must follow every page method, because each one closes its content stream only at
		// its end.
		document.save(outputStream);
		} finally {
			// close the document
			document.close();
		}
	}

	/**
	 * Draws page 1 in this order: the decedent's personal data, the partnership row, the surviving
	 * spouse or partner, the notifier, then the footer and page ID. Rows appear top to bottom in
	 * call order because each row call lowers initY.
	 */
	private void addPersonDataPage(Request announcementRequest, Response announcementResponse, PDDocument document, PDPage page) throws Exception {

		// Page dimensions and content-stream
		int pageWidth = (int) page.getTrimBox().getWidth();
		int pageHeight = (int) page.getTrimBox().getHeight();
		// A content stream built with this constructor replaces any content already on the page.
		// It stays open for the rest of the method and is closed at the end.
		PDPageContentStream contentStream = new PDPageContentStream(document, page);

		// The dark gray and 1-point width apply to the single stroke at the end that draws all
		// table borders on this page.
		contentStream.setStrokingColor(Color.DARK_GRAY);
		contentStream.setLineWidth(1);

		int initX = 50;
		// Resets the shared cursor for this page to 25 points below the top edge.
		initY = pageHeight - 25;
		int cellHeight = 25;
		int cellWidth = 100;
		int colCount = 3;
		int rowCount = 3;

		// Header
		AnzeigeTodRequest anzeigeTodRequest = (AnzeigeTodRequest) announcementRequest.getRequestDetail();
		AnzeigeTod anzeigeTod = anzeigeTodRequest.getAnzeigeTod();

		// When the whole chain down to the organisation name is present, that name becomes an
		// extra centred title above "Sterbemeldung". addHeader does not move the cursor, so the
		// 20-point step is taken here.
		if (anzeigeTod != null && anzeigeTod.getEntityInfo() != null && anzeigeTod.getEntityInfo().getDurchgefuehrtVon() != null && anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation() != null
				&& anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung() != null) {

			addHeader(contentStream, initY, pageWidth, anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung());
			initY -= 20;

		}

		// The fixed title is followed by 25 points of space before the first table row.
		addHeader(contentStream, initY, pageWidth, "Sterbemeldung");
		initY -= cellHeight;

		// The whole decedent block, including its section header, is skipped when there is no
		// Verstorbener.
		if (anzeigeTod.getVerstorbener() != null) {

			// header
			addHeaderTable(contentStream, pageWidth, "Personenstandsdaten des Verstorbenen");

			// person
			if (anzeigeTod.getVerstorbener().getPerson() != null) {

				NatuerlichePersonTyp natuerlichePerson = anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson();

				if (natuerlichePerson != null) {
					if (natuerlichePerson.getPersonenName() != null && natuerlichePerson.getPersonenName().getFamilienname() != null) {
						// Familienname is a wrapper object; the text of its getValue() is what
						// gets printed.
						addTable(contentStream, pageWidth, "Familienname", natuerlichePerson.getPersonenName().getFamilienname().getValue());
					} else {
						addTable(contentStream, pageWidth, "Familienname", "---");
					}

				} else {
					addTable(contentStream, pageWidth, "Familienname", "---");
				}

				if (anzeigeTod.getVerstorbener().getPerson().getAkademischeGradeVor() != null) {

					// Two-line label row with a height of at least 30 points; a long value makes
					// it taller.
					addTable2(contentStream, pageWidth, "Akademische Grade/", "Standesbezeichnungen", anzeigeTod.getVerstorbener().getPerson().getAkademischeGradeVor());

				} else {

					addTable2(contentStream, pageWidth, "Akademische Grade/", "Standesbezeichnungen", "---");

				}

				if (natuerlichePerson != null) {

					if (natuerlichePerson.getPersonenName() != null && natuerlichePerson.getPersonenName().getVorname() != null) {

						addTable(contentStream, pageWidth, "Vornamen", natuerlichePerson.getPersonenName().getVorname());

					} else {

						addTable(contentStream, pageWidth, "Vornamen", "---");

					}

				} else {

					addTable(contentStream, pageWidth, "Vornamen", "---");

				}

				if (natuerlichePerson != null) {

					if (natuerlichePerson.getSonstigername() != null) {

						addTable(contentStream, pageWidth, "Sonstige Namen", natuerlichePerson.getSonstigername());

					} else {

						addTable(contentStream, pageWidth, "Sonstige Namen", "---");

					}

				} else {

					addTable(contentStream, pageWidth, "Sonstige Namen", "---");

				}

				if (natuerlichePerson != null) {

					if (natuerlichePerson.getGeschlecht() != null) {

						addTable(contentStream, pageWidth, "Geschlecht", natuerlichePerson.getGeschlecht().value());

					} else {

						addTable(contentStream, pageWidth, "Geschlecht", "---");

					}

				} else {

					addTable(contentStream, pageWidth, "Geschlecht", "---");

				}

				if (natuerlichePerson != null) {

					// A null or empty code prints "---". Otherwise StaatEnum.valueOf looks the
					// code up and its value() text is shown.
					if (natuerlichePerson.getGeburtsstaatcode() != null && !natuerlichePerson.getGeburtsstaatcode().isEmpty()) {

						addTable(contentStream, pageWidth, "Staatsbürgerschaft", StaatEnum.valueOf(natuerlichePerson.getGeburtsstaatcode()).value());

					} else {

						addTable(contentStream, pageWidth, "Staatsbürgerschaft", "---");

					}
				} else {

					addTable(contentStream, pageWidth, "Staatsbürgerschaft", "---");

				}

			} // end of person

			// zustelladresse
			if (anzeigeTod.getVerstorbener().getAdresse() != null) {

				// The "Letzter Wohnort" row is drawn only when an Adresse exists; without one the
				// row is left out entirely.
				if (anzeigeTod.getVerstorbener().getAdresse().getPostAdresse() != null) {

					// Built as "street number, postcode place, country", with each null part left
					// out. For example, street S, number 5, postcode 1010 and place P give "S 5,
					// 1010 P". Without a street address the text begins with a blank. With every
					// part null it stays empty, and addTable then prints "---".
					String wohnort = "";
					if (anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getZustelladresse() != null) {

						if (anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getZustelladresse().getStrassenname() != null) {

							wohnort += anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getZustelladresse().getStrassenname();

						}
						if (anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getZustelladresse().getOrientierungsnummer() != null) {

							wohnort += " " + anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getZustelladresse().getOrientierungsnummer();

						}

						// The comma after the street part is added only when street or number
						// produced some text.
						if (!wohnort.isEmpty()) {

							wohnort += ",";

						}

					}

					if (anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getPostleitzahl() != null) {

						wohnort += " " + anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getPostleitzahl();

					}

					if (anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getOrtschaft() != null) {

						wohnort += " " + anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getOrtschaft();

					}
					if (anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getStaatscode() != null && !anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getStaatscode().isEmpty()) {

						// The country is appended after a comma in the same way as the state code
						// on the citizenship row.
						wohnort += ", " + StaatEnum.valueOf(anzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getStaatscode()).value();

					}

					addTable(contentStream, pageWidth, "Letzter Wohnort", wohnort);

				} else {

					addTable(contentStream, pageWidth, "Letzter Wohnort", "---");

				}

			}

			if (anzeigeTod.getVerstorbener().getPerson() != null) {

				NatuerlichePersonTyp natuerlichePerson = anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson();

				if (natuerlichePerson != null) {

					String birthdate = null;
					if (natuerlichePerson.getGeburtsdatum() != null && !natuerlichePerson.getGeburtsdatum().isEmpty()) {

						// Converts the ISO form yyyy-MM-dd to dd.MM.yyyy. SimpleDateFormat is
						// lenient by default, so an out-of-range month rolls into the next year
						// instead of failing. Text that does not begin with a date throws
						// ParseException, which aborts the whole PDF.
						birthdate = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(natuerlichePerson.getGeburtsdatum()));

					}
					// The place follows the date after ", ". With no date the place stands alone,
					// and with neither part the row shows "---".
					if (natuerlichePerson.getGeburtsort() != null) {

						if (birthdate == null) {

							birthdate = natuerlichePerson.getGeburtsort();

						} else {

							birthdate += ", " + natuerlichePerson.getGeburtsort();

						}

					}

					if (birthdate != null) {

						addTable(contentStream, pageWidth, "Tag und Ort der Geburt", birthdate);

					} else {

						addTable(contentStream, pageWidth, "Tag und Ort der Geburt", "---");

					}

				} else {

					addTable(contentStream, pageWidth, "Tag und Ort der Geburt", "---");

				}

				// The religion row is printed only on the decedent side. The filled
				// surviving-partner branch below has no such row.
				if (anzeigeTod.getVerstorbener().getPerson().getBekenntnis() != null) {

					addTable(contentStream, pageWidth, "Religionsbekenntnis", anzeigeTod.getVerstorbener().getPerson().getBekenntnis());

				} else {

					addTable(contentStream, pageWidth, "Religionsbekenntnis", "---");

				}

			}

		}

		// When SterbeZeit is absent there is no "Zeitpunkt und Ort des Todes" row at all, and the
		// death place is only read inside this branch.
		if (anzeigeTod.getSterbeZeit() != null) {

			String deathdate = null;
			if (anzeigeTod.getSterbeZeit().getDatum() != null && !anzeigeTod.getSterbeZeit().getDatum().isEmpty()) {

				deathdate = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(anzeigeTod.getSterbeZeit().getDatum()));

			}
			// The time gets the suffix " Uhr" only when it follows a date. A date plus "14:30"
			// gives "dd.MM.yyyy 14:30 Uhr", while a lone time prints as plain "14:30".
			if (anzeigeTod.getSterbeZeit().getZeit() != null) {

				if (deathdate == null) {

					deathdate = anzeigeTod.getSterbeZeit().getZeit();

				} else {

					deathdate += " " + anzeigeTod.getSterbeZeit().getZeit() + " Uhr";

				}

			}
			// Only the Bundesland of the death place is printed, through its value() text, after
			// ", " when something comes before it.
			if (anzeigeTod.getSterbeOrt() != null && anzeigeTod.getSterbeOrt().getPostAdresse() != null && anzeigeTod.getSterbeOrt().getPostAdresse().getBundesland() != null) {

				if (deathdate == null) {

					deathdate = anzeigeTod.getSterbeOrt().getPostAdresse().getBundesland().value();

				} else {

					deathdate += ", " + anzeigeTod.getSterbeOrt().getPostAdresse().getBundesland().value();

				}

			}

			if (deathdate != null) {

				addTable(contentStream, pageWidth, "Zeitpunkt und Ort des Todes", deathdate);

			} else {

				addTable(contentStream, pageWidth, "Zeitpunkt und Ort des Todes", "---");

			}

		}

		// Stays null when no registration date exists, and addTable3 then prints "---" in a
		// 45-point row.
		String partnerschaft = null;
		if (anzeigeTod.getEintragungsdatumPartner() != null && !anzeigeTod.getEintragungsdatumPartner().isEmpty()) {

			partnerschaft = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(anzeigeTod.getEintragungsdatumPartner()));

		}

		addTable3(contentStream, pageWidth, "Letzte Eheschließung/", "Letzte eingetragene", "Partnerschaft", partnerschaft);

		// Hinterbliebener
		addHeaderTable(contentStream, pageWidth, "Personenstandsdaten des Hinterbliebenen (Ehegatten/Partners)");

		// This branch is taken only when both the Hinterbliebener and its natural person exist;
		// the inner null checks on natuerlichePerson always pass here.
		if (anzeigeTod.getHinterbliebener() != null && anzeigeTod.getHinterbliebener().getNatuerlichePerson() != null) {

			NatuerlichePersonTyp natuerlichePerson = anzeigeTod.getHinterbliebener().getNatuerlichePerson();

			if (natuerlichePerson != null) {

				if (natuerlichePerson.getPersonenName() != null && natuerlichePerson.getPersonenName().getFamilienname() != null) {
					addTable(contentStream, pageWidth, "Familienname", natuerlichePerson.getPersonenName().getFamilienname().getValue());
				} else {
					addTable(contentStream, pageWidth, "Familienname", "---");
				}

			} else {
				addTable(contentStream, pageWidth, "Familienname", "---");
			}

			if (anzeigeTod.getHinterbliebener().getAkademischeGradeVor() != null) {

				addTable2(contentStream, pageWidth, "Akademische Grade/", "Standesbezeichnungen", anzeigeTod.getHinterbliebener().getAkademischeGradeVor());

			} else {

				addTable2(contentStream, pageWidth, "Akademische Grade/", "Standesbezeichnungen", "---");

			}

			if (natuerlichePerson != null) {

				if (natuerlichePerson.getPersonenName() != null && natuerlichePerson.getPersonenName().getVorname() != null) {

					addTable(contentStream, pageWidth, "Vornamen", natuerlichePerson.getPersonenName().getVorname());

				} else {

					addTable(contentStream, pageWidth, "Vornamen", "---");

				}

			} else {

				addTable(contentStream, pageWidth, "Vornamen", "---");

			}

			if (natuerlichePerson != null) {

				if (natuerlichePerson.getSonstigername() != null) {

					addTable(contentStream, pageWidth, "Sonstige Namen", natuerlichePerson.getSonstigername());

				} else {

					addTable(contentStream, pageWidth, "Sonstige Namen", "---");

				}

			} else {

				addTable(contentStream, pageWidth, "Sonstige Namen", "---");

			}

			if (natuerlichePerson != null) {

				if (natuerlichePerson.getGeschlecht() != null) {

					addTable(contentStream, pageWidth, "Geschlecht", natuerlichePerson.getGeschlecht().value());

				} else {

					addTable(contentStream, pageWidth, "Geschlecht", "---");

				}

			} else {

				addTable(contentStream, pageWidth, "Geschlecht", "---");

			}

			if (natuerlichePerson != null) {

				String birthdate = null;
				if (natuerlichePerson.getGeburtsdatum() != null && !natuerlichePerson.getGeburtsdatum().isEmpty()) {

					birthdate = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(natuerlichePerson.getGeburtsdatum()));

				}
				if (natuerlichePerson.getGeburtsort() != null) {

					if (birthdate == null) {

						birthdate = natuerlichePerson.getGeburtsort();

					} else {

						birthdate += ", " + natuerlichePerson.getGeburtsort();

					}

				}

				if (birthdate != null) {

					addTable(contentStream, pageWidth, "Tag und Ort der Geburt", birthdate);

				} else {

					addTable(contentStream, pageWidth, "Tag und Ort der Geburt", "---");

				}

			} else {

				addTable(contentStream, pageWidth, "Tag und Ort der Geburt", "---");

			}

		} else {

			// Placeholder rows used when there is no surviving natural person.
			addTable(contentStream, pageWidth, "Familiennamen", "---");
			addTable2(contentStream, pageWidth, "Akademische Grade/", "Standesbezeichnungen", "---");
			addTable(contentStream, pageWidth, "Vornamen", "---");
			addTable(contentStream, pageWidth, "Sonstige Namen", "---");
			addTable(contentStream, pageWidth, "Geschlecht", "---");
			addTable(contentStream, pageWidth, "Tag und Ort der Geburt", "---");
			addTable(contentStream, pageWidth, "Religionsbekenntnis", "---");

		}

		// Anzeigender
		addHeaderTable(contentStream, pageWidth, "Angaben zum Anzeigenden");

		// The notifier section needs both Anzeigender and its Anzeiger; otherwise both rows print
		// "---".
		if (anzeigeTod.getAnzeigender() != null && anzeigeTod.getAnzeigender().getAnzeiger() != null) {

			KompakteNichtNatuerlichePersonTyp person = anzeigeTod.getAnzeigender().getAnzeiger();

			if (person.getTyp() != null) {

				// Type codes are compared case-sensitively. "ARZT" and "KRAN" get readable names,
				// and any other code prints "---".
				if (person.getTyp().equals("ARZT")) {
					addTable(contentStream, pageWidth, "Anzeigertyp", "Arzt");
				} else if (person.getTyp().equals("KRAN")) {

					addTable(contentStream, pageWidth, "Anzeigertyp", "Krankenanstalt");

				} else {

					addTable(contentStream, pageWidth, "Anzeigertyp", "---");

				}
			} else {

				addTable(contentStream, pageWidth, "Anzeigertyp", "---");

			}

			if (person.getVollerName() != null) {

				addTable(contentStream, pageWidth, "Name", person.getVollerName());

			} else {

				addTable(contentStream, pageWidth, "Name", "---");

			}

		} else {

			addTable(contentStream, pageWidth, "Anzeigertyp", "---");
			addTable(contentStream, pageWidth, "Name", "---");

		}

		// Footer text is drawn at the fixed baseline y=50 in built-in Helvetica. Its umlauts and ß
		// belong to WinAnsi, which that font can encode.
		String footer = "Dieses Dokument dient ausschließlich der internen Dokumentation der elektronisch durchgeführten Sterbemeldung und ist nicht für die Weitergabe an Behörden gedacht.";

		contentStream.beginText();
		contentStream.newLineAtOffset(50, 50);
		// The gray fill colour stays set on this stream, so the page ID text drawn afterwards is
		// gray too.
		contentStream.setNonStrokingColor(Color.GRAY);
		contentStream.setFont(PDType1Font.HELVETICA, new Float(6.8));
		contentStream.showText(footer);
		contentStream.endText();

		// The page ID comes from the service response. It reads "dd.MM.yyyy HH:mm, Kennziffer: id"
		// when a creation time exists, and "Kennziffer: id" otherwise. A null entity id is
		// concatenated as the text null.
		String pageID = null;
		try {
			// pageId
			if (announcementResponse != null && announcementResponse.getResponseDetail() != null) {

				Long entityId = null;

				// Any exception in this block is printed and the page still renders, including a
				// detail that is not a VerfahrensResponse. pageID then keeps whatever it had
				// reached, often null, so only the page number is shown.
				VerfahrensResponse verfahrensResponse = (VerfahrensResponse) announcementResponse.getResponseDetail();
				if (verfahrensResponse != null && verfahrensResponse.getEntityInfoCreated() != null) {

					if (verfahrensResponse.getEntityInfoCreated().getEntityId() != null) {

						entityId = verfahrensResponse.getEntityInfoCreated().getEntityId();

					}

					if (verfahrensResponse.getEntityInfoCreated().getCreated() != null) {

						// The XML timestamp is turned into a Date, and both formatters render it
						// in the JVM's default time zone.
						GregorianCalendar calendar = verfahrensResponse.getEntityInfoCreated().getCreated().toGregorianCalendar();

						Date d = calendar.getTime();

						String date = new SimpleDateFormat("dd.MM.yyyy").format(d);
						String time = new SimpleDateFormat("HH:mm").format(d);
						pageID = date + " " + time + ", Kennziffer: " + entityId;

					}

					if (pageID == null) {

						pageID = "Kennziffer: " + entityId;

					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		// With an ID, the line starts at x=50 and the page number is offset from that start by
		// pageWidth - 135, which is x=527 on Letter. Without an ID, the page number alone sits at
		// x=512 (pageWidth - 100).
		contentStream.beginText();
		if (pageID != null) {

			contentStream.newLineAtOffset(50, 25);
			contentStream.setNonStrokingColor(Color.GRAY);
			contentStream.setFont(PDType1Font.HELVETICA, 8);
			contentStream.showText(pageID);

			contentStream.newLineAtOffset(pageWidth - 135, 0);
			contentStream.showText("Seite 1/3");

		} else {

			contentStream.newLineAtOffset(pageWidth - 100, 25);
			contentStream.setNonStrokingColor(Color.GRAY);
			contentStream.setFont(PDType1Font.HELVETICA, 8);
			contentStream.showText("Seite 1/3");

		}
		contentStream.endText();
		// Draws every rectangle queued by the row methods in one pass. It must come before close,
		// which finishes the stream.
		contentStream.stroke();
		contentStream.close();

	}

	/**
	 * Draws page 2: causes of death 1a to 1d with their durations, contributing conditions,
	 * violent-death details, the autopsy rows and the pregnancy questions. The header, footer and
	 * page ID follow the same steps as page 1, with "Seite 2/3".
	 */
	private void addMedicalDataPage(Request announcementRequest, Response announcementResponse,
			PDDocument document,
			PDPage page) throws Exception {

		// Page dimensions and content-stream
		int pageWidth = (int) page.getTrimBox().getWidth();
		int pageHeight = (int) page.getTrimBox().getHeight();
		PDPageContentStream contentStream = new PDPageContentStream(document, page);

		contentStream.setStrokingColor(Color.DARK_GRAY);
		contentStream.setLineWidth(1);

		int initX = 50;
		// Resets the cursor, because page 1 left it wherever its last row ended.
		initY = pageHeight - 25;
		int cellHeight = 25;
		int cellWidth = 100;
		int colCount = 3;
		int rowCount = 3;

		// Header
		AnzeigeTodRequest anzeigeTodRequest = (AnzeigeTodRequest) announcementRequest.getRequestDetail();
		AnzeigeTod anzeigeTod = anzeigeTodRequest.getAnzeigeTod();

		if (anzeigeTod != null && anzeigeTod.getEntityInfo() != null && anzeigeTod.getEntityInfo().getDurchgefuehrtVon() != null && anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation() != null
				&& anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung() != null) {

			addHeader(contentStream, initY, pageWidth, anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung());
			initY -= 20;

		}

		addHeader(contentStream, initY, pageWidth, "Sterbemeldung");
		initY -= cellHeight;

		// medicin

		if (anzeigeTod.getAnzeigeTodMed() != null) {

			// header
			addHeaderTable(contentStream, pageWidth, "Angaben zur Todesursache");

			// When TodesursacheFields is missing, the section header is already drawn and
			// addEmptyTodesursache supplies the placeholder rows.
			if (anzeigeTod.getAnzeigeTodMed().getTodesursacheFields() != null) {

				if (anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit() != null) {

					if (anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktA() != null) {

						// Freitext and Zeitdauer may each be null, and addTable prints "---" for a
						// null or empty value.
						String text = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktA().getFreitext();
						String zeit = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktA().getZeitdauer();
						addTable(contentStream, pageWidth, "Todesursache 1a", text);
						addTable(contentStream, pageWidth, "Zeitdauer 1a", zeit);

					} else {

						addTable(contentStream, pageWidth, "Todesursache 1a", "---");
						addTable(contentStream, pageWidth, "Zeitdauer 1a", "---");

					}

					if (anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktB() != null) {

						String text = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktB().getFreitext();
						String zeit = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktB().getZeitdauer();
						addTable(contentStream, pageWidth, "Todesursache 1b", text);
						addTable(contentStream, pageWidth, "Zeitdauer 1b", zeit);

					} else {

						addTable(contentStream, pageWidth, "Todesursache 1b", "---");
						addTable(contentStream, pageWidth, "Zeitdauer 1b", "---");

					}

					if (anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktC() != null) {

						String text = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktC().getFreitext();
						String zeit = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktC().getZeitdauer();
						addTable(contentStream, pageWidth, "Todesursache 1c", text);
						addTable(contentStream, pageWidth, "Zeitdauer 1c", zeit);

					} else {

						addTable(contentStream, pageWidth, "Todesursache 1c", "---");
						addTable(contentStream, pageWidth, "Zeitdauer 1c", "---");

					}

					if (anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktD() != null) {

						String text = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktD().getFreitext();
						String zeit = anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getUnmittelbarTodFuehrendeKrankheit().getPunktD().getZeitdauer();
						addTable(contentStream, pageWidth, "Todesursache 1d", text);
						addTable(contentStream, pageWidth, "Zeitdauer 1d", zeit);

					} else {

						addTable(contentStream, pageWidth, "Todesursache 1d", "---");
						addTable(contentStream, pageWidth, "Zeitdauer 1d", "---");

					}

				} else {

					// Without the immediate cause element, all eight cause and duration rows are
					// printed as placeholders. The remaining rows below still read the real
					// fields.
					addTable(contentStream, pageWidth, "Todesursache 1a", "---");
					addTable(contentStream, pageWidth, "Zeitdauer 1a", "---");
					addTable(contentStream, pageWidth, "Todesursache 1b", "---");
					addTable(contentStream, pageWidth, "Zeitdauer 1b", "---");
					addTable(contentStream, pageWidth, "Todesursache 1c", "---");
					addTable(contentStream, pageWidth, "Zeitdauer 1c", "---");
					addTable(contentStream, pageWidth, "Todesursache 1d", "---");
					addTable(contentStream, pageWidth, "Zeitdauer 1d", "---");

				}

				// These free texts wrap at 55 characters. For example, 120 characters with blanks
				// at indexes 50 and 100 split into three lines and keep the 45-point height.
				addTable3(contentStream, pageWidth, "Andere wesentliche", "Krankheitszustände, die ", "zum Tode beigetragen haben", anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getBeitragendeKrankheiten());
				addTable3(contentStream, pageWidth, "Bei gewaltsamen Todesfällen", "Einzelheiten über Art, Weise sowie", "Ursache des gewaltsamen Todes",
						anzeigeTod.getAnzeigeTodMed()
								.getTodesursacheFields()
								.getBeschreibungGewaltsamerTodesfall());
				// Each getValue overload turns a code into German text, or "---" for null or an
				// unknown code.
				addTable(contentStream, pageWidth, "Wurde eine Obduktion durchgeführt", getValue(anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getArtObduktionTyp()));
				addTable(contentStream, pageWidth, "In Bescheinigung eingeflossen", getValue(anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getEinflussBescheinigung()));

				// This block is printed whenever the cause fields exist; nothing here reads the
				// sex of the deceased.
				addHeaderTable(contentStream, pageWidth, "Bei Frauen");

				addTable2(contentStream, pageWidth, "Lag zum Todeszeitpunkt", "eine Schwangerschaft vor?", getValue(anzeigeTod.getAnzeigeTodMed().getTodesursacheFields().getSchwangerschaft()));

				addTable3(contentStream, pageWidth, "Entbindung, Interruptio oder Abort", "innerhalb der letzten", "sechs Wochen vor dem Tod?", getValue(anzeigeTod.getAnzeigeTodMed()
						.getTodesursacheFields()
						.getKuerzlicheBeendigungSchwangerschaft()));
				addTable3(contentStream, pageWidth, "Entbindung, Interruptio oder Abort", "zwischen sechs Wochen und", "einem Jahr vor dem Tod?", getValue(anzeigeTod.getAnzeigeTodMed()
						.getTodesursacheFields()
						.getLaengereBeendigungSchwangerschaft()));

			} else {

				// The empty variant leaves out the "Bei Frauen" section, so page 2 is shorter in
				// this case.
				addEmptyTodesursache(pageWidth, contentStream);

			}

		} else {

			addEmptyTodesursache(pageWidth, contentStream);

		}

		String footer = "Dieses Dokument dient ausschließlich der internen Dokumentation der elektronisch durchgeführten Sterbemeldung und ist nicht für die Weitergabe an Behörden gedacht.";

		contentStream.beginText();
		contentStream.newLineAtOffset(50, 50);
		contentStream.setNonStrokingColor(Color.GRAY);
		contentStream.setFont(PDType1Font.HELVETICA, new Float(6.8));
		contentStream.showText(footer);
		contentStream.endText();

		String pageID = null;
		try {
			// pageId
			if (announcementResponse != null && announcementResponse.getResponseDetail() != null) {

				Long entityId = null;

				VerfahrensResponse verfahrensResponse = (VerfahrensResponse) announcementResponse.getResponseDetail();
				if (verfahrensResponse != null && verfahrensResponse.getEntityInfoCreated() != null) {

					if (verfahrensResponse.getEntityInfoCreated().getEntityId() != null) {

						entityId = verfahrensResponse.getEntityInfoCreated().getEntityId();

					}

					if (verfahrensResponse.getEntityInfoCreated().getCreated() != null) {

						GregorianCalendar calendar = verfahrensResponse.getEntityInfoCreated().getCreated().toGregorianCalendar();

						Date d = calendar.getTime();

						String date = new SimpleDateFormat("dd.MM.yyyy").format(d);
						String time = new SimpleDateFormat("HH:mm").format(d);
						pageID = date + " " + time + ", Kennziffer: " + entityId;

					}

					if (pageID == null) {

						pageID = "Kennziffer: " + entityId;

					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		contentStream.beginText();
		if (pageID != null) {

			contentStream.newLineAtOffset(50, 25);
			contentStream.setNonStrokingColor(Color.GRAY);
			contentStream.setFont(PDType1Font.HELVETICA, 8);
			contentStream.showText(pageID);

			contentStream.newLineAtOffset(pageWidth - 135, 0);
			contentStream.showText("Seite 2/3");

		} else {

			contentStream.newLineAtOffset(pageWidth - 100, 25);
			contentStream.setNonStrokingColor(Color.GRAY);
			contentStream.setFont(PDType1Font.HELVETICA, 8);
			contentStream.showText("Seite 2/3");

		}
		contentStream.endText();
		contentStream.stroke();
		contentStream.close();

	}

	/**
	 * Draws page 3: the creation date of the death certificate and the institution and doctor
	 * responsible for the examination. The header, footer and page ID follow the same steps as
	 * page 1, with "Seite 3/3".
	 */
	private void addMedicalPersonDataPage(Request announcementRequest, Response announcementResponse,
			PDDocument document,
			PDPage page) throws Exception {

		// Page dimensions and content-stream
		int pageWidth = (int) page.getTrimBox().getWidth();
		int pageHeight = (int) page.getTrimBox().getHeight();
		PDPageContentStream contentStream = new PDPageContentStream(document, page);

		contentStream.setStrokingColor(Color.DARK_GRAY);
		contentStream.setLineWidth(1);

		int initX = 50;
		// Resets the cursor for this page.
		initY = pageHeight - 25;
		int cellHeight = 25;
		int cellWidth = 100;
		int colCount = 3;
		int rowCount = 3;

		// Header
		AnzeigeTodRequest anzeigeTodRequest = (AnzeigeTodRequest) announcementRequest.getRequestDetail();
		AnzeigeTod anzeigeTod = anzeigeTodRequest.getAnzeigeTod();

		if (anzeigeTod != null && anzeigeTod.getEntityInfo() != null && anzeigeTod.getEntityInfo().getDurchgefuehrtVon() != null && anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation() != null
				&& anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung() != null) {

			addHeader(contentStream, initY, pageWidth, anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung());
			initY -= 20;

		}

		addHeader(contentStream, initY, pageWidth, "Sterbemeldung");
		initY -= cellHeight;

		// medicin

		if (anzeigeTod.getAnzeigeTodMed() != null) {

			// header
			addHeaderTable(contentStream, pageWidth, "Angaben zu der für die Totenbeschau verantwortlichen Institution bzw. des Totenbeschauarztes");

			if (anzeigeTod.getAnzeigeTodMed().getErstellungsdatumTotenschein() != null && !anzeigeTod.getAnzeigeTodMed().getErstellungsdatumTotenschein().isEmpty()) {

				// Uses the same yyyy-MM-dd to dd.MM.yyyy conversion as page 1, so an unparseable
				// date aborts the PDF.
				String date = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(anzeigeTod.getAnzeigeTodMed().getErstellungsdatumTotenschein()));
				addTable2(contentStream, pageWidth, "Datum der Erstellung", "des Totenscheins", date);

			} else {

				addTable2(contentStream, pageWidth, "Datum der Erstellung", "des Totenscheins", "---");

			}

			// Each institution and contact field may be null, and then shows "---".
			if (anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau() != null) {

				addTable(contentStream, pageWidth, "Klinikum", anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getInstitution());
				addTable(contentStream, pageWidth, "Abteilung", anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getAbteilung());
				addTable(contentStream, pageWidth, "Familienname", anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getFamilienname());
				addTable(contentStream, pageWidth, "Vorname", anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getVorname());
				addTable(contentStream, pageWidth, "EMail", anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getEmail());
				addTable(contentStream, pageWidth, "Telefon", anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getTelNr());

			} else {

				addEmptyTotenbeschau(pageWidth, contentStream);

			}

		} else {

			// Without medical data the section header and all rows still appear with placeholders,
			// so page 3 keeps the same layout.
			addHeaderTable(contentStream, pageWidth, "Angaben zu der für die Totenbeschau verantwortlichen Institution bzw. des Totenbeschauarztes");
			addTable2(contentStream, pageWidth, "Datum der Erstellung", "des Totenscheins", "---");
			addEmptyTotenbeschau(pageWidth, contentStream);

		}

		String footer = "Dieses Dokument dient ausschließlich der internen Dokumentation der elektronisch durchgeführten Sterbemeldung und ist nicht für die Weitergabe an Behörden gedacht.";

		contentStream.beginText();
		contentStream.newLineAtOffset(50, 50);
		contentStream.setNonStrokingColor(Color.GRAY);
		contentStream.setFont(PDType1Font.HELVETICA, new Float(6.8));
		contentStream.showText(footer);
		contentStream.endText();

		String pageID = null;
		try {
			// pageId
			if (announcementResponse != null && announcementResponse.getResponseDetail() != null) {

				Long entityId = null;

				VerfahrensResponse verfahrensResponse = (VerfahrensResponse) announcementResponse.getResponseDetail();
				if (verfahrensResponse != null && verfahrensResponse.getEntityInfoCreated() != null) {

					if (verfahrensResponse.getEntityInfoCreated().getEntityId() != null) {

						entityId = verfahrensResponse.getEntityInfoCreated().getEntityId();

					}

					if (verfahrensResponse.getEntityInfoCreated().getCreated() != null) {

						GregorianCalendar calendar = verfahrensResponse.getEntityInfoCreated().getCreated().toGregorianCalendar();

						Date d = calendar.getTime();

						String date = new SimpleDateFormat("dd.MM.yyyy").format(d);
						String time = new SimpleDateFormat("HH:mm").format(d);
						pageID = date + " " + time + ", Kennziffer: " + entityId;

					}

					if (pageID == null) {

						pageID = "Kennziffer: " + entityId;

					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		contentStream.beginText();
		if (pageID != null) {

			contentStream.newLineAtOffset(50, 25);
			contentStream.setNonStrokingColor(Color.GRAY);
			contentStream.setFont(PDType1Font.HELVETICA, 8);
			contentStream.showText(pageID);

			contentStream.newLineAtOffset(pageWidth - 135, 0);
			contentStream.showText("Seite 3/3");

		} else {

			contentStream.newLineAtOffset(pageWidth - 100, 25);
			contentStream.setNonStrokingColor(Color.GRAY);
			contentStream.setFont(PDType1Font.HELVETICA, 8);
			contentStream.showText("Seite 3/3");

		}
		contentStream.endText();
		contentStream.stroke();
		contentStream.close();

	}

	/** Prints the rows of the examining institution and doctor with "---" for every value. */
	private void addEmptyTotenbeschau(int pageWidth, PDPageContentStream contentStream) throws IOException {

		addTable(contentStream, pageWidth, "Klinikum", "---");
		addTable(contentStream, pageWidth, "Abteilung", "---");
		addTable(contentStream, pageWidth, "Familienname", "---");
		addTable(contentStream, pageWidth, "Vorname", "---");
		addTable(contentStream, pageWidth, "EMail", "---");
		addTable(contentStream, pageWidth, "Telefon", "---");

	}

	/**
	 * Placeholder version of the cause-of-death block. The two addTable3 rows pass null, so their
	 * values show "---" in 45-point rows.
	 */
	private void addEmptyTodesursache(int pageWidth, PDPageContentStream contentStream) throws IOException {

		addTable(contentStream, pageWidth, "Todesursache 1a", "---");
		addTable(contentStream, pageWidth, "Zeitdauer 1a", "---");
		addTable(contentStream, pageWidth, "Todesursache 1b", "---");
		addTable(contentStream, pageWidth, "Zeitdauer 1b", "---");
		addTable(contentStream, pageWidth, "Todesursache 1c", "---");
		addTable(contentStream, pageWidth, "Zeitdauer 1c", "---");
		addTable(contentStream, pageWidth, "Todesursache 1d", "---");
		addTable(contentStream, pageWidth, "Zeitdauer 1d", "---");

		addTable3(contentStream, pageWidth, "Andere wesentliche", "Krankheitszustände, die ", "zum Tode beigetragen haben", null);
		addTable3(contentStream, pageWidth, "Bei gewaltsamen Todesfällen", "Einzelheiten über Art, Weise sowie", "Ursache des gewaltsamen Todes", null);
		addTable(contentStream, pageWidth, "Wurde eine Obduktion durchgeführt", "---");
		addTable(contentStream, pageWidth, "In Bescheinigung eingeflossen", "---");

	}

	/**
	 * Draws a label at x=60 and a value at x=230, both with baselines 10 points below the given y.
	 * It uses its y parameter, draws no border and never touches initY. The value needs valueFont
	 * to be loaded.
	 */
	private void addLine(PDPageContentStream contentStream, int initY, int pageWidth, String label, String value) throws IOException {

		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 20 + 10);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label);
		contentStream.endText();

		contentStream.beginText();
		contentStream.newLineAtOffset(230, initY - 20 + 10);
		contentStream.setFont(valueFont, 10);
		contentStream.showText(value);
		contentStream.endText();

	}

	/**
	 * Centres bold 12-point text. getStringWidth is in thousandths of the font size, so 5000 units
	 * become 60 points and x = (612 - 60) / 2 = 276 on Letter. The baseline goes one
	 * font-bounding-box height below y. The parameter initY hides the field, so callers must lower
	 * the cursor themselves.
	 */
	private void addHeader(PDPageContentStream contentStream, int initY, int pageWidth, String text) throws IOException {

		PDFont font = PDType1Font.HELVETICA_BOLD;
		int fontSize = 12;

		float titleWidth = font.getStringWidth(text) / 1000 * fontSize;
		float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;

		contentStream.beginText();
		contentStream.setFont(font, fontSize);
		contentStream.newLineAtOffset((pageWidth - titleWidth) / 2, initY - titleHeight);
		contentStream.showText(text);
		contentStream.endText();

	}

	/**
	 * Section header row: a 25-point box from x=50 to pageWidth - 50 with centred 10-point bold
	 * text. It then lowers the shared cursor by 25 so the next row starts at the box's bottom
	 * edge.
	 */
	private void addHeaderTable(PDPageContentStream contentStream, int pageWidth, String text) throws IOException {

		PDFont font = PDType1Font.HELVETICA_BOLD;
		int fontSize = 10;

		float titleWidth = font.getStringWidth(text) / 1000 * fontSize;
		float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;

		// The negative height makes the box extend downward from the cursor.
		contentStream.addRect(50, initY, pageWidth - 100, -25);

		contentStream.beginText();
		contentStream.setFont(font, fontSize);
		contentStream.newLineAtOffset((pageWidth - titleWidth) / 2, initY - 5 - titleHeight);
		contentStream.showText(text);
		contentStream.endText();

		initY -= 25;

	}

	/**
	 * Row with a one-line label: the label column spans x=50 to 200 and the value column 200 to
	 * pageWidth - 50. The value is word-wrapped at 55 characters. One line gives a 25-point row
	 * and n lines give 15·n points, so 2 lines give 30 and 3 give 45. The cursor then drops by the
	 * same amount.
	 */
	private void addTable(PDPageContentStream contentStream, int pageWidth, String label1, String value) throws IOException {

		int lines = 1;
		if (value != null && !value.isEmpty()) {

			// The row height comes from the number of lines the wrap loop below produces, e.g. 3
			// lines make a 45-point row.
			lines = countLines(value);

		}

		if (lines <= 1) {

			// The label box always gets the same height as the value box drawn below it, so the
			// two columns stay aligned.
			contentStream.addRect(50, initY, 150, -25);

		} else {

			contentStream.addRect(50, initY, 150, -15 * lines);

		}

		contentStream.beginText();
		// The label baseline sits 15 points below the row top, in Helvetica 8.
		contentStream.newLineAtOffset(60, initY - 15);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label1);
		contentStream.endText();

		if (value != null && !value.isEmpty()) {

			if (lines <= 1) {

				contentStream.addRect(200, initY, pageWidth - 250, -25);

			} else {

				contentStream.addRect(200, initY, pageWidth - 250, -15 * lines);

			}

			// This loop repeats the split that countLines uses, so it runs once per counted line.
			// A remainder under 55 characters is printed whole. Otherwise the first 55 characters
			// are cut at their last blank, which is dropped, and the rest carries on to the next
			// line.
			for (int line = 1; line <= lines; line++) {

				String label = "";
				String subValue = null;

				if (value.length() < 55) {

					label = value;

				} else {

					subValue = value.substring(0, 55);
					int blankIndex = subValue.lastIndexOf(" ");
					// A 55-character chunk with no blank is printed whole, so a 60-character word
					// becomes a line of 55 characters and then one of 5.
					if (blankIndex == -1) {

						label = subValue.substring(0, subValue.length());

					} else {

						label = subValue.substring(0, blankIndex);

					}
					// without a blank the whole chunk was printed, so continue after it
					value = value.substring(blankIndex == -1 ? subValue.length() : blankIndex + 1, value.length());

				}

				contentStream.beginText();
				contentStream.newLineAtOffset(230, initY + (-13 * line));
				contentStream.setFont(valueFont, 10);
				// A line that is empty, such as one from a blank at the very start of a chunk, or
				// that reads exactly "EMPTY" prints "---".
				if (!label.equals("EMPTY") && !label.isEmpty()) {

					contentStream.showText(label);

				} else {

					contentStream.showText("---");

				}
				contentStream.endText();

			}

		} else {

			// For a null or empty value, a 25-point box shows "---" in Helvetica rather than
			// valueFont.
			contentStream.addRect(200, initY, pageWidth - 250, -25);

			contentStream.beginText();
			contentStream.newLineAtOffset(230, initY - 15);
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.showText("---");
			contentStream.endText();

		}

		// The cursor moves down by exactly the height drawn above, so the next row starts at this
		// row's bottom edge.
		if (lines <= 1) {

			initY -= 25;

		} else {

			initY = initY + (-15 * lines);

		}

	}

	/**
	 * Row with a two-line label at 15 and 25 points below the top and a minimum height of 30. Its
	 * line count is ceil(length / 55), not countLines, so 120 characters give 3 lines and a
	 * 45-point row. The loop below runs exactly that many times.
	 */
	private void addTable2(PDPageContentStream contentStream, int pageWidth, String label1, String label2, String value) throws IOException {

		int lines = 1;
		if (value != null && !value.isEmpty()) {

			lines = value.length() / 55;
			if (value.length() % 55 != 0) {

				lines++;

			}

		}

		// Up to two lines fit within the 30-point minimum; three or more lines use 15 points each.
		if (lines <= 2) {

			contentStream.addRect(50, initY, 150, -30);

		} else {

			contentStream.addRect(50, initY, 150, -15 * lines);

		}

		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 15);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label1);
		contentStream.endText();

		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 25);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label2);
		contentStream.endText();

		if (value != null && !value.isEmpty()) {

			if (lines <= 2) {

				contentStream.addRect(200, initY, pageWidth - 250, -30);

			} else {

				contentStream.addRect(200, initY, pageWidth - 250, -15 * lines);

			}

			for (int line = 1; line <= lines; line++) {

				String label = "";
				String subValue = null;

				if (value.length() < 55) {

					label = value;

				} else {

					subValue = value.substring(0, 55);
					int blankIndex = subValue.lastIndexOf(" ");
					if (blankIndex == -1) {

						label = subValue.substring(0, subValue.length());

					} else {

						label = subValue.substring(0, blankIndex);

					}
					// without a blank the whole chunk was printed, so continue after it
					value = value.substring(blankIndex == -1 ? subValue.length() : blankIndex + 1, value.length());

				}

				contentStream.beginText();
				contentStream.newLineAtOffset(230, initY + (-13 * line));
				contentStream.setFont(valueFont, 10);
				if (!label.equals("EMPTY") && !label.isEmpty()) {

					contentStream.showText(label);

				} else {

					contentStream.showText("---");

				}
				contentStream.endText();

			}

		} else {

			contentStream.addRect(200, initY, pageWidth - 250, -30);

			contentStream.beginText();
			// For a null or empty value, "---" sits 20 points below the top, inside the 30-point
			// row.
			contentStream.newLineAtOffset(230, initY - 20);
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.showText("---");
			contentStream.endText();

		}

		if (lines <= 2) {

			initY -= 30;

		} else {

			initY = initY + (-15 * lines);

		}

	}

	/**
	 * Row with a three-line label at 15, 25 and 35 points below the top. Values of up to three
	 * wrapped lines keep 45 points, while four or more use 15 points per line, so 4 lines give 60.
	 * The line count comes from countLines, so it matches the wrap loop.
	 */
	private void addTable3(PDPageContentStream contentStream, int pageWidth, String label1, String label2, String label3, String value) throws IOException {

		int lines = 1;
		if (value != null && !value.isEmpty()) {

			lines = countLines(value);

		}

		if (lines <= 3) {

			contentStream.addRect(50, initY, 150, -45);

		} else {

			contentStream.addRect(50, initY, 150, -15 * lines);

		}

		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 15);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label1);
		contentStream.endText();

		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 25);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label2);
		contentStream.endText();

		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 35);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label3);
		contentStream.endText();

		if (value != null && !value.isEmpty()) {

			if (lines <= 3) {

				contentStream.addRect(200, initY, pageWidth - 250, -45);

			} else {

				contentStream.addRect(200, initY, pageWidth - 250, -15 * lines);

			}

			for (int line = 1; line <= lines; line++) {

				String label = "";
				String subValue = null;

				if (value.length() < 55) {

					label = value;

				} else {

					subValue = value.substring(0, 55);
					int blankIndex = subValue.lastIndexOf(" ");
					if (blankIndex == -1) {

						label = subValue.substring(0, subValue.length());

					} else {

						label = subValue.substring(0, blankIndex);

					}
					// without a blank the whole chunk was printed, so continue after it
					value = value.substring(blankIndex == -1 ? subValue.length() : blankIndex + 1, value.length());

				}

				contentStream.beginText();
				contentStream.newLineAtOffset(230, initY + (-13 * line));
				contentStream.setFont(valueFont, 10);
				if (!label.equals("EMPTY") && !label.isEmpty()) {

					contentStream.showText(label);

				} else {

					contentStream.showText("---");

				}
				contentStream.endText();

			}

		} else {

			contentStream.addRect(200, initY, pageWidth - 250, -45);

			contentStream.beginText();
			// For a null or empty value, "---" is drawn 25 points down, near the middle of the
			// 45-point row.
			contentStream.newLineAtOffset(230, initY - 25);
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.showText("---");
			contentStream.endText();

		}

		if (lines <= 3) {

			initY -= 45;

		} else {

			initY = initY + (-15 * lines);

		}

	}

	/**
	 * Counts the lines the wrap loops produce. While 55 or more characters remain, a line takes
	 * everything up to the last blank in the first 55 characters, or all 55 if there is no blank,
	 * and the blank is dropped. A non-empty rest adds one more line. With blanks at indexes 50 and
	 * 100, a 120-character value shrinks to 69 and then 19 characters, giving 3 lines. An empty
	 * string gives 0, so callers only pass non-empty values.
	 */
	private int countLines(String value) {

		int count = 0;
		while (value.length() >= 55) {

			int blankIndex = value.substring(0, 55).lastIndexOf(" ");
			value = value.substring(blankIndex == -1 ? 55 : blankIndex + 1);
			count++;

		}
		if (!value.isEmpty()) {

			count++;

		}
		return count;

	}

	/**
	 * Maps the code text case-insensitively: Y to Ja, N to Nein and U to Unbekannt. Null or any
	 * other code gives "---".
	 */
	private String getValue(EntscheidungTyp typ) {

		if (typ == null) {

			return "---";

		}

		String value = typ.value();
		if (value.equalsIgnoreCase("Y")) {

			return "Ja";

		} else
			if (value.equalsIgnoreCase("N")) {

				return "Nein";

			} else
				if (value.equalsIgnoreCase("U")) {

					return "Unbekannt";

				}

		return "---";

	}

	/**
	 * Same mapping for a yes/no type: only Y and N are recognised, with no Unbekannt case.
	 */
	private String getValue(Zpsboolean typ) {

		if (typ == null) {

			return "---";

		}

		String value = typ.value();
		if (value.equalsIgnoreCase("Y")) {

			return "Ja";

		} else
			if (value.equalsIgnoreCase("N")) {

				return "Nein";

			}

		return "---";

	}

	/**
	 * Maps the autopsy kind case-insensitively: K to Klinisch, S to Sanitätsbehördlich, G to
	 * Gerichtlich and N to Nein. Null or any other code gives "---".
	 */
	private String getValue(ArtObduktionTyp typ) {

		if (typ == null) {

			return "---";

		}

		String value = typ.value();
		if (value.equalsIgnoreCase("K")) {

			return "Klinisch";

		} else
			if (value.equalsIgnoreCase("S")) {

				return "Sanitätsbehördlich";

			} else
				if (value.equalsIgnoreCase("G")) {

					return "Gerichtlich";

				} else
					if (value.equalsIgnoreCase("N")) {

						return "Nein";

					}

		return "---";

	}

}
