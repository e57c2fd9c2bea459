/*
 * Renders one death notice as a single-page PDF table from an unmarshalled request and,
 * optionally, its response. createPdf walks the request's AnzeigeTod data from top to bottom. For
 * each row it picks either the field's value or the placeholder "---", then hands the row to one
 * of the addLine/addHeader/addTable helpers along with a running y coordinate, initY, which it
 * lowers by the height of the row just drawn. The helpers write text at once but only append cell
 * rectangles to the current path, and one stroke call at the end outlines them all. The value font
 * is loaded into the shared field first, because every helper that prints a value reads it.
 */
package com.dalvelia.announcement.pdf;

import com.dalvelia.announcement.ws.AnzeigeTod;
import com.dalvelia.announcement.ws.AnzeigeTodRequest;
import com.dalvelia.announcement.ws.NatuerlichePersonTyp;
import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.Response;
import com.dalvelia.announcement.ws.VerfahrensResponse;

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
 * Each createPdf call builds its own PDDocument; only valueFont stays on the instance between
 * calls, and it is replaced on every call.
 */
public class DeathAnnoncementPdfCreator {
	
	// the font of the values: names and places may hold letters outside WinAnsi (e.g. Ł, ř), which Helvetica cannot show
	private PDFont valueFont;
	
	/****** main zum Testen des DeathAnnoncementPdfCreator, benötigt requestOK.txt und responseOK.txt ********/
	
	public static void main(String[] args) throws Exception {
		// Request and Response each get their own JAXBContext because the two root classes are
		// read from separate files; the first and second program arguments override the built-in
		// file paths.
		JAXBContext jaxbContextRequest = JAXBContext.newInstance(Request.class);
		Unmarshaller unmarshallerRequest = jaxbContextRequest.createUnmarshaller();
		// change the path to the requestOK.txt
		final Request announcementRequest = (Request)unmarshallerRequest.unmarshal(new File(args.length > 0 ? args[0] : "C:\\Users\\Example User\\Desktop\\Todesanzeige\\trials\\requestOK.txt"));
		JAXBContext jaxbContextResponse = JAXBContext.newInstance(Response.class);
		Unmarshaller unmarshallerResponse = jaxbContextResponse.createUnmarshaller();
		// change the path to the responseOK.txt
		final Response announcementResponse = (Response)unmarshallerResponse.unmarshal(new File(args.length > 1 ? args[1] : "C:\\Users\\Example User\\Desktop\\Todesanzeige\\trials\\responseOK.txt"));
		// The PDF goes to announcement.pdf in the working directory, and main closes the stream
		// itself after createPdf returns.
		FileOutputStream fos = new FileOutputStream("announcement.pdf");
		new DeathAnnoncementPdfCreator().createPdf(announcementRequest, announcementResponse, fos);
		fos.close();
	}
	
	/**************************************************************************************************************************/
	
	public void createPdf(Request announcementRequest, Response announcementResponse, OutputStream outputStream) throws Exception {
		
		// The try/finally closes the document whether building fails or succeeds; the content
		// stream and the font belong to this document, so they are created after it and used
		// before the finally runs.
		PDDocument document = new PDDocument();
		try {
		// The TrueType font bundled in the PDFBox jar is loaded as a Type 0 font tied to this
		// document; it has to be set before the first addLine call below, which reads valueFont.
		valueFont = PDType0Font.load(document, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
		//create a page
		PDPage page = new PDPage();
		// All content goes onto this one page: initY only ever decreases, and nothing starts a
		// second page.
		document.addPage(page);
		
		// A default PDPage is US Letter, so these come out as 612 by 792 points; with no trim box
		// set, the trim box falls back to the media box.
		int pageWidth = (int)page.getTrimBox().getWidth();
		int pageHeight = (int)page.getTrimBox().getHeight();
		
		//initialize page contents stream
        PDPageContentStream contentStream = new PDPageContentStream(document, page);
        // Only the stroking colour and width are set here; they govern the cell outlines stroked
        // at the end, while text keeps the default fill colour until the footer changes it.
        contentStream.setStrokingColor(Color.DARK_GRAY);
        contentStream.setLineWidth(1);
        
        // initY starts 50 pt below the top edge, 742 on Letter; cellHeight matches the 25 pt row
        // that addTable draws, so each single-line row lowers initY by exactly that amount.
        int initX = 50, initY = pageHeight - 50, cellHeight = 25, cellWidth = 100, colCount = 3, rowCount = 3;
        
        // The request detail is expected to be an AnzeigeTodRequest; any other detail type ends
        // createPdf with a ClassCastException before anything is saved.
        AnzeigeTodRequest AnzeigeTodRequest = (AnzeigeTodRequest)announcementRequest.getRequestDetail();
     
        AnzeigeTod AnzeigeTod = AnzeigeTodRequest.getAnzeigeTod(); // important request data
		
        // Bundesland
		addLine(contentStream, initY, pageWidth, "Bundesland", "Niederösterreich");
		// addLine draws text only, so the state and authority lines sit above the grid without
		// borders; the state value is a fixed string, not read from the request.
		initY = initY - cellHeight;

		// Behörde
        if (AnzeigeTod != null && AnzeigeTod.getEntityInfo() != null && AnzeigeTod.getEntityInfo().getDurchgefuehrtVon() != null
        		&& AnzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation() != null
        		&& AnzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung() != null) {
			// This row is left out entirely, not filled with "---", when any link of the chain is
			// missing, and every later row then moves up by one cell.
			addLine(contentStream, initY, pageWidth, "Behörde", AnzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung());
			initY = initY - cellHeight;
        }
		
		// Sterbemeldung
		addHeader(contentStream, initY, pageWidth, "Sterbemeldung");
		// The title is centred horizontally and has no border; lowering initY by one cell leaves
		// room for it before the first table row.
		initY = initY - cellHeight;
		
		// Familienname
		if (AnzeigeTod.getVerstorbener() != null) {
			// The name, title, gender and birth rows are drawn only when the deceased has a
			// Person, and the whole block needs a Verstorbener; without them these rows are
			// skipped instead of showing "---".
			if (AnzeigeTod.getVerstorbener().getPerson() != null) {
				// NatuerlichePerson is looked up once and shared by the rows below; when it is
				// null each of its rows falls back to "---", while the academic-title row, read
				// from the Person, still shows its value.
				final NatuerlichePersonTyp NatuerlichePerson = AnzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson();
				if (NatuerlichePerson != null) {
					if (NatuerlichePerson.getPersonenName() != null && NatuerlichePerson.getPersonenName().getFamilienname() != null) {
						// Familienname is a wrapper whose getValue holds the text, whereas Vorname
						// is passed straight on as a String.
						addTable(contentStream, initY, pageWidth, "Familienname", NatuerlichePerson.getPersonenName().getFamilienname().getValue());
						initY = initY - cellHeight;
					} else {
						addTable(contentStream, initY, pageWidth, "Familienname", "---");
						initY = initY - cellHeight;
					}
				} else {
					addTable(contentStream, initY, pageWidth, "Familienname", "---");
					initY = initY - cellHeight;
				}
				
				// Akadem. Grade/Standesbezeichnungen
				if (AnzeigeTod.getVerstorbener().getPerson().getAkademischeGradeVor() != null) {
					// addTable2 draws a 35 pt row to fit its two-line label, so initY drops by 35
					// here instead of by cellHeight.
					addTable2(contentStream, initY, pageWidth, "Akademische Grade/", "Standesbezeichnungen", AnzeigeTod.getVerstorbener().getPerson().getAkademischeGradeVor());
					initY = initY - 35;
				} else {
					addTable2(contentStream, initY, pageWidth, "Akademische Grade/", "Standesbezeichnungen", "---");
					initY = initY - 35;
				}
				
				// Vornamen
				if (NatuerlichePerson != null) {
					if (NatuerlichePerson.getPersonenName() != null && NatuerlichePerson.getPersonenName().getVorname() != null) {
						addTable(contentStream, initY, pageWidth, "Vornamen", NatuerlichePerson.getPersonenName().getVorname());
						initY = initY - cellHeight;
					} else {
						addTable(contentStream, initY, pageWidth, "Vornamen", "---");
						initY = initY - cellHeight;
					}
				} else {
					addTable(contentStream, initY, pageWidth, "Vornamen", "---");
					initY = initY - cellHeight;
				}
				
				// Sonstige Namen
				if (NatuerlichePerson != null) {
					if (NatuerlichePerson.getSonstigername() != null) {
						addTable(contentStream, initY, pageWidth, "Sonstige Namen", NatuerlichePerson.getSonstigername());
						initY = initY - cellHeight;
					} else {
						addTable(contentStream, initY, pageWidth, "Sonstige Namen", "---");
						initY = initY - cellHeight;
					}
				} else {
					addTable(contentStream, initY, pageWidth, "Sonstige Namen", "---");
					initY = initY - cellHeight;
				}
				
				// Geschlecht
				if (NatuerlichePerson != null) {
					if (NatuerlichePerson.getGeschlecht() != null) {
						// The gender type is turned into printable text through its value()
						// method.
						addTable(contentStream, initY, pageWidth, "Geschlecht", NatuerlichePerson.getGeschlecht().value());
						initY = initY - cellHeight;
					} else {
						addTable(contentStream, initY, pageWidth, "Geschlecht", "---");
						initY = initY - cellHeight;
					}
				} else {
					addTable(contentStream, initY, pageWidth, "Geschlecht", "---");
					initY = initY - cellHeight;
				}
			}
			
			// letzter Wohnort
			if (AnzeigeTod.getVerstorbener().getAdresse() != null) {
				// Unlike the other rows, letzter Wohnort gets no row at all when the address is
				// missing, but shows "---" when only the postal address or the locality is
				// missing.
				if (AnzeigeTod.getVerstorbener().getAdresse().getPostAdresse() != null) {
					if (AnzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getOrtschaft() != null) {
						addTable(contentStream, initY, pageWidth, "Letzter Wohnort", AnzeigeTod.getVerstorbener().getAdresse().getPostAdresse().getOrtschaft());
						initY = initY - cellHeight;
					} else {
						addTable(contentStream, initY, pageWidth, "Letzter Wohnort", "---");
						initY = initY - cellHeight;
					}
				} else {
					addTable(contentStream, initY, pageWidth, "Letzter Wohnort", "---");
					initY = initY - cellHeight;
				}
			}
			
			// Person and NatuerlichePerson are fetched again because the earlier local lives only
			// inside the block above; the birth row has to come after the residence row, so it
			// cannot be drawn in that block.
			if (AnzeigeTod.getVerstorbener().getPerson() != null) {
				final NatuerlichePersonTyp NatuerlichePerson = AnzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson();
				if (NatuerlichePerson != null) {
					String birthdate = null;
					// Tag des Geburts
					if (NatuerlichePerson.getGeburtsdatum() != null && !NatuerlichePerson.getGeburtsdatum().isEmpty()) {
						// The XML date text is reordered from year-month-day to day.month.year
						// with dots. An empty string is skipped by the check above, but any other
						// text that does not start with the yyyy-MM-dd pattern makes parse throw,
						// and the exception leaves createPdf.
						birthdate = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(NatuerlichePerson.getGeburtsdatum()));
					}
					// Ort der Geburt
					if (NatuerlichePerson.getGeburtsort() != null) {
						// Date and place are joined as "date, place"; if only one of them is
						// present it stands alone, and if neither is present the row shows "---".
						if (birthdate == null) {
							birthdate = NatuerlichePerson.getGeburtsort();
						} else {
							birthdate = birthdate + ", " + NatuerlichePerson.getGeburtsort();
						}
					}
					// Geburtsdaten
					if (birthdate != null) {
						addTable(contentStream, initY, pageWidth, "Tag und Ort der Geburt", birthdate);
						initY = initY - cellHeight;
					} else {
						addTable(contentStream, initY, pageWidth, "Tag und Ort der Geburt", "---");
						initY = initY - cellHeight;
					}
				} else {
					addTable(contentStream, initY, pageWidth, "Tag und Ort der Geburt", "---");
					initY = initY - cellHeight;
				}
				
				// Religionsbekenntnis
				addTable(contentStream, initY, pageWidth, "Religionsbekenntnis", "---");
				initY = initY - cellHeight;
			}
		}
        
        // Zeitpunkt und Ort des Todes
        if (AnzeigeTod.getSterbeZeit() != null) {
			// The death row is built like the birth row but from up to three parts: date, time and
			// the state of the place of death.
			String deathdate = null;
			if (AnzeigeTod.getSterbeZeit().getDatum() != null && !AnzeigeTod.getSterbeZeit().getDatum().isEmpty()) {
				// As with the birth date, an empty string is filtered out here and never reaches
				// parse.
				deathdate = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(AnzeigeTod.getSterbeZeit().getDatum()));
			}
			if (AnzeigeTod.getSterbeZeit().getZeit() != null) {
				if (deathdate == null) {
					deathdate = AnzeigeTod.getSterbeZeit().getZeit();
				} else {
					// " Uhr" is added only when a date comes before the time, giving "<date>
					// <time> Uhr"; a time without a date is printed bare.
					deathdate = deathdate + " " + AnzeigeTod.getSterbeZeit().getZeit() + " Uhr";
				}
			}
			// Only the state (Bundesland) of the death place's postal address is printed, not its
			// locality.
			if (AnzeigeTod.getSterbeOrt() != null && AnzeigeTod.getSterbeOrt().getPostAdresse() != null
					&& AnzeigeTod.getSterbeOrt().getPostAdresse().getBundesland() != null) {
				if (deathdate == null) {
					deathdate = AnzeigeTod.getSterbeOrt().getPostAdresse().getBundesland().value();
				} else {
					deathdate = deathdate + ", " + AnzeigeTod.getSterbeOrt().getPostAdresse().getBundesland().value();
				}
			}
			if (deathdate != null) {
				// This row is drawn only when SterbeZeit is present; without it the place of death
				// is not shown either, even if SterbeOrt is set.
				addTable(contentStream, initY, pageWidth, "Zeitpunkt und Ort des Todes", deathdate);
    			initY = initY - cellHeight;
			} else {
				addTable(contentStream, initY, pageWidth, "Zeitpunkt und Ort des Todes", "---");
    			initY = initY - cellHeight;
			}
		}
        
		// Gericht, Tag g. d. Todeserklärung
		addTable2(contentStream, initY, pageWidth, "Gericht, Tag und Zahl der", "Todeserklärung", "---");
		initY = initY - 35;
		
		// letzte Ehe
		addTable3(contentStream, initY, pageWidth, "Letzte Eheschließung/", "Letzte eingetragene", "Partnerschaft", "---");
		initY = initY - 45;
		
		// Hinterbliebener
		addHeaderTable(contentStream, initY, pageWidth, "Personenstandsdaten des Hinterbliebenen (Ehegatten/Partners)");
		initY = initY - cellHeight;
		// Both the survivor and its natural person must exist for this section to be filled.
		// Otherwise the else branch draws the same seven rows with "---", so the section is 6 × 25
		// + 35 = 185 pt tall either way.
		if (AnzeigeTod.getHinterbliebener() != null && AnzeigeTod.getHinterbliebener().getNatuerlichePerson() != null) {
			final NatuerlichePersonTyp NatuerlichePerson = AnzeigeTod.getHinterbliebener().getNatuerlichePerson();
			if (NatuerlichePerson != null) {
				if (NatuerlichePerson.getPersonenName() != null && NatuerlichePerson.getPersonenName().getFamilienname() != null) {
					addTable(contentStream, initY, pageWidth, "Familienname", NatuerlichePerson.getPersonenName().getFamilienname().getValue());
					initY = initY - cellHeight;
				} else {
					addTable(contentStream, initY, pageWidth, "Familienname", "---");
					initY = initY - cellHeight;
				}
			} else {
				addTable(contentStream, initY, pageWidth, "Familienname", "---");
				initY = initY - cellHeight;
			}
		
			// Akadem. Grade/Standesbezeichnungen
			if (AnzeigeTod.getHinterbliebener().getAkademischeGradeVor() != null) {
				// The survivor's academic titles come from the survivor object itself, not from
				// its natural person.
				addTable2(contentStream, initY, pageWidth, "Akademische Grade/", "Standesbezeichnungen", AnzeigeTod.getHinterbliebener().getAkademischeGradeVor());
				initY = initY - 35;
			} else {
				addTable2(contentStream, initY, pageWidth, "Akademische Grade/", "Standesbezeichnungen", "---");
				initY = initY - 35;
			}
			
			// Vornamen
			if (NatuerlichePerson != null) {
				if (NatuerlichePerson.getPersonenName() != null && NatuerlichePerson.getPersonenName().getVorname() != null) {
					addTable(contentStream, initY, pageWidth, "Vornamen", NatuerlichePerson.getPersonenName().getVorname());
					initY = initY - cellHeight;
				} else {
					addTable(contentStream, initY, pageWidth, "Vornamen", "---");
					initY = initY - cellHeight;
				}
			} else {
				addTable(contentStream, initY, pageWidth, "Vornamen", "---");
				initY = initY - cellHeight;
			}
			
			// Sonstige Namen
			if (NatuerlichePerson != null) {
				if (NatuerlichePerson.getSonstigername() != null) {
					addTable(contentStream, initY, pageWidth, "Sonstige Namen", NatuerlichePerson.getSonstigername());
					initY = initY - cellHeight;
				} else {
					addTable(contentStream, initY, pageWidth, "Sonstige Namen", "---");
					initY = initY - cellHeight;
				}
			} else {
				addTable(contentStream, initY, pageWidth, "Sonstige Namen", "---");
				initY = initY - cellHeight;
			}
			
			// Geschlecht
			if (NatuerlichePerson != null) {
				if (NatuerlichePerson.getGeschlecht() != null) {
					addTable(contentStream, initY, pageWidth, "Geschlecht", NatuerlichePerson.getGeschlecht().value());
					initY = initY - cellHeight;
				} else {
					addTable(contentStream, initY, pageWidth, "Geschlecht", "---");
					initY = initY - cellHeight;
				}
			} else {
				addTable(contentStream, initY, pageWidth, "Geschlecht", "---");
				initY = initY - cellHeight;
			}

			// Tag und Ort der Geburt
			if (NatuerlichePerson != null) {
				// This uses the same date-and-place join as for the deceased; a badly formed birth
				// date here also throws out of createPdf, since this part sits outside the try
				// block further down.
				String birthdate = null;
				// Tag des Geburts
				if (NatuerlichePerson.getGeburtsdatum() != null && !NatuerlichePerson.getGeburtsdatum().isEmpty()) {
					birthdate = new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(NatuerlichePerson.getGeburtsdatum()));
				}
				// Ort der Geburt
				if (NatuerlichePerson.getGeburtsort() != null) {
					if (birthdate == null) {
						birthdate = NatuerlichePerson.getGeburtsort();
					} else {
						birthdate = birthdate + ", " + NatuerlichePerson.getGeburtsort();
					}
				}
				// Geburtsdaten
				if (birthdate != null) {
					addTable(contentStream, initY, pageWidth, "Tag und Ort der Geburt", birthdate);
					initY = initY - cellHeight;
				} else {
					addTable(contentStream, initY, pageWidth, "Tag und Ort der Geburt", "---");
					initY = initY - cellHeight;
				}
			} else {
				addTable(contentStream, initY, pageWidth, "Tag und Ort der Geburt", "---");
				initY = initY - cellHeight;
			}
			
			// Religionsbekenntnis
			addTable(contentStream, initY, pageWidth, "Religionsbekenntnis", "---");
			initY = initY - cellHeight;
		} else {
			// Familiennamen
			addTable(contentStream, initY, pageWidth, "Familiennamen", "---");
			initY = initY - cellHeight;
			
			// Akademische Grade/Standesbezeichnungen
			addTable2(contentStream, initY, pageWidth, "Akademische Grade/", "Standesbezeichnungen", "---");
			initY = initY - 35;
			
			// Vornamen
			addTable(contentStream, initY, pageWidth, "Vornamen", "---");
			initY = initY - cellHeight;
			
			// Sonstige Namen
			addTable(contentStream, initY, pageWidth, "Sonstige Namen", "---");
			initY = initY - cellHeight;
			
			// Geschlecht
			addTable(contentStream, initY, pageWidth, "Geschlecht", "---");
			initY = initY - cellHeight;

			// Tag und Ort der Geburt
			addTable(contentStream, initY, pageWidth, "Tag und Ort der Geburt", "---");
			initY = initY - cellHeight;
						
			// Religionsbekenntnis
			addTable(contentStream, initY, pageWidth, "Religionsbekenntnis", "---");
			initY = initY - cellHeight;
		}
        
		// An empty-titled header box closes the table, and with an empty string titleWidth is 0.
		// initY is not lowered here, so the response rows below first have to step past this box.
		addHeaderTable(contentStream, initY, pageWidth, "");
		
		// Additional informations from the response
		try {
			// Everything taken from the response sits inside this try block. A missing or
			// malformed response, including a detail that is not a VerfahrensResponse, therefore
			// loses only these rows and the footer, and the table above is still saved.
			if (announcementResponse != null && announcementResponse.getResponseDetail() != null) {
				String footer = null;
				final VerfahrensResponse VerfahrensResponse = (VerfahrensResponse)announcementResponse.getResponseDetail();
				if (VerfahrensResponse != null && VerfahrensResponse.getEntityInfoCreated() != null) {
					// URL
					if (VerfahrensResponse.getEntityInfoCreated().getEntityId() != null) {
						// The footer text is a fixed check address with the entity id appended as
						// a query parameter; without EntityInfoCreated neither the footer nor the
						// two rows below are drawn.
						footer = "https://citizen.bmi.gv.at/at.gv.bmi.fnsweb-p/zps/public/zprcheck?entityid=" + VerfahrensResponse.getEntityInfoCreated().getEntityId();
					}
					// get date and time
					if (VerfahrensResponse.getEntityInfoCreated().getCreated() != null) {
						// The creation timestamp is turned into a Date and formatted with the
						// JVM's default time zone, so the printed date and time depend on the
						// machine that runs the code.
						GregorianCalendar calendar = VerfahrensResponse.getEntityInfoCreated().getCreated().toGregorianCalendar();
						Date d = calendar.getTime();
						String date = new SimpleDateFormat("dd.MM.yyyy").format(d);
						String time = new SimpleDateFormat("HH:mm").format(d);
						// Tag au.stell. d. Zeugn.
						initY = initY - cellHeight;
						addTable(contentStream, initY, pageWidth, "Zeitpunkt", time);
						initY = initY - cellHeight;
						addTable(contentStream, initY, pageWidth, "Datum der Ausstellung", date);
					} else {
						// Tag au.stell. d. Zeugn.
						initY = initY - cellHeight;
						addTable(contentStream, initY, pageWidth, "Zeitpunkt", "---");
						initY = initY - cellHeight;
						addTable(contentStream, initY, pageWidth, "Datum der Ausstellung", "---");
					}
				}
				// Footer, only when there is an entity id to link to
				if (footer != null) {
					// The footer sits 70 pt from the left and 25 pt from the bottom in grey 8 pt
					// Helvetica; no text follows, so the grey fill colour affects nothing else.
					contentStream.beginText();
					contentStream.newLineAtOffset(70, 25);
					contentStream.setNonStrokingColor(Color.GRAY);
					contentStream.setFont(PDType1Font.HELVETICA, 8);
					contentStream.showText(footer);
					contentStream.endText();
				}
			}
		} catch (Exception e) {
			// The stack trace goes to standard error and createPdf carries on to save the
			// document.
			e.printStackTrace();
		}
		
		// This single stroke outlines every rectangle the helpers added since the stream was
		// opened; the cell borders appear only through it.
		contentStream.stroke();		
		contentStream.close();
		// The content stream is closed before saving so that its operators are written into the
		// page.
		document.save(outputStream);
		} finally {
		document.close();
		}
		// This line is reached only after a successful save; any exception above skips it once the
		// finally has closed the document.
		System.out.println("table pdf created");
	}
	
	/*** helper methods to add the text and tables to the page ***/
	
	private void addLine(final PDPageContentStream contentStream, final int initY, final int pageWidth, final String label, final String value) throws IOException {
        // first line
		contentStream.beginText();
		// The baseline is at initY - 10, with the label at x 60 and the value at x 230, the same
		// columns addTable uses; the caller still lowers initY by a full 25 pt cell.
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
	 * Draws a centred bold 12 pt title with no border; it does not read valueFont or move initY,
	 * which the caller lowers.
	 */
	private void addHeader(final PDPageContentStream contentStream, final int initY, final int pageWidth, final String text) throws IOException {
		final PDFont font = PDType1Font.HELVETICA_BOLD;
		final int fontSize = 12;
		// PDFBox font metrics are in thousandths of the text size, so dividing by 1000 and
		// multiplying by the font size gives points; the title is then centred by leaving half of
		// the remaining width on each side.
		float titleWidth = font.getStringWidth(text) / 1000 * fontSize;
		// Putting the baseline a full bounding-box height below initY keeps the title's tallest
		// glyphs below initY.
		float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;
		contentStream.beginText();
		contentStream.setFont(font, fontSize);
		contentStream.newLineAtOffset((pageWidth - titleWidth) / 2, initY - titleHeight);
		contentStream.showText(text);
		contentStream.endText();
	}
	
	/**
	 * Draws a 25 pt bordered band across the whole table width with a centred bold 10 pt title.
	 */
	private void addHeaderTable(final PDPageContentStream contentStream, final int initY, final int pageWidth, final String text) throws IOException {
		// second header
		final PDFont font = PDType1Font.HELVETICA_BOLD;
		final int fontSize = 10;
		float titleWidth = font.getStringWidth(text) / 1000 * fontSize;
		float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;
		// The negative height makes the box extend downward from initY, from x 50 to pageWidth -
		// 50, which equals the width of a label cell plus a value cell (150 + pageWidth - 250).
		contentStream.addRect(50, initY, pageWidth - 100, -25);
		contentStream.beginText();
		contentStream.setFont(font, fontSize);
		// The baseline sits 5 pt plus the bounding-box height below the top of the box.
		contentStream.newLineAtOffset((pageWidth - titleWidth) / 2, initY - 5 - titleHeight);
		contentStream.showText(text);
		contentStream.endText();
	}
	
	/**
	 * This draws one 25 pt row: the label cell spans x 50 to 200, and the value cell runs from 200
	 * to 50 pt before the right edge. The label is in Helvetica, the value in valueFont.
	 */
	private void addTable(final PDPageContentStream contentStream, final int initY, final int pageWidth, final String label, final String value) throws IOException {
		// label cell and value cell
		contentStream.addRect(50, initY, 150, -25);
		contentStream.beginText();
		// Baselines sit 10 pt above the row's bottom edge, at initY - 15; labels start 10 pt
		// inside the label cell and values 30 pt inside the value cell.
		contentStream.newLineAtOffset(60, initY - 25 + 10);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label);
		contentStream.endText();
		// On Letter this cell is 612 - 250 = 362 pt wide and ends at x 562; the value text is not
		// wrapped to fit it.
		contentStream.addRect(200, initY, pageWidth - 250, -25);
		// value text
		contentStream.beginText();
		contentStream.newLineAtOffset(230, initY - 25 + 10);
		contentStream.setFont(valueFont, 10);
		contentStream.showText(value);
		contentStream.endText();
	}
	
	/**
	 * Draws a 35 pt row whose label is split over two lines; callers lower initY by 35 afterwards.
	 */
	private void addTable2(final PDPageContentStream contentStream, final int initY, final int pageWidth, final String label1, final String label2, final String value) throws IOException {
		// label cell and value cell
		contentStream.addRect(50, initY, 150, -35);
		contentStream.beginText();
		// The two label lines sit at initY - 15 and initY - 25, and the single value at initY -
		// 20, midway between them.
		contentStream.newLineAtOffset(60, initY - 25 + 10);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label1);
		contentStream.endText();
		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 35 + 10);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label2);
		contentStream.endText();
		contentStream.addRect(200, initY, pageWidth - 250, -35);
		// value text
		contentStream.beginText();
		contentStream.newLineAtOffset(230, initY - 30 + 10);
		contentStream.setFont(valueFont, 10);
		contentStream.showText(value);
		contentStream.endText();
	}
	
	/**
	 * Extends the same layout to three label lines in a 45 pt row, with labels at initY - 15,
	 * initY - 25 and initY - 35.
	 */
	private void addTable3(final PDPageContentStream contentStream, final int initY, final int pageWidth, final String label1, final String label2, final String label3, final String value) throws IOException {
		// label cell and value cell
		contentStream.addRect(50, initY, 150, -45);
		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 25 + 10);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label1);
		contentStream.endText();
		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 35 + 10);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label2);
		contentStream.endText();
		contentStream.beginText();
		contentStream.newLineAtOffset(60, initY - 45 + 10);
		contentStream.setFont(PDType1Font.HELVETICA, 8);
		contentStream.showText(label3);
		contentStream.endText();
		contentStream.addRect(200, initY, pageWidth - 250, -45);
		// value text
		contentStream.beginText();
		// The value baseline at initY - 30 lies between the second and third label lines; callers
		// lower initY by 45 after this row.
		contentStream.newLineAtOffset(230, initY - 40 + 10);
		contentStream.setFont(valueFont, 10);
		contentStream.showText(value);
		contentStream.endText();
	}
	
}
