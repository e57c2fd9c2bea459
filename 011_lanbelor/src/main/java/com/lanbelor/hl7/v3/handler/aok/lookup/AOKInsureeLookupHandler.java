package com.lanbelor.hl7.v3.handler.aok.lookup;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The insuree lookup on a data file (attribute {@code insurees}): a text file of records separated by ';', its first
 * line naming the fields (Family, Given, KVNR, BirthTime), lines starting with # ignored. Records are found by KVNR,
 * ignoring case.
 */
public class AOKInsureeLookupHandler extends BasicAOKInsureeLookupHandler
{
	private final Map<String, InsureeRecord> records = new ConcurrentHashMap<>();

	@Override
	protected void loadHandler(STL stl) throws CodeSystemException
	{
		String file = handler().getAttrValNotNull("insurees");
		try
		{
			List<String> lines = Files.readAllLines(Path.of(file)).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).toList();
			String[] fields = lines.get(0).split(";");
			for(String line : lines.subList(1, lines.size()))
			{
				String[] values = line.split(";", -1);
				InsureeRecord record = new InsureeRecord();
				for(int i = 0; i < fields.length && i < values.length; i++)
					if(!values[i].isBlank())
						ATTRIBUTES_CONSUMER.get(fields[i].trim()).accept(record, values[i].trim());
				if(record.getKvnr() != null)
					records.put(record.getKvnr().toLowerCase(), record);
			}
			stl.info(CommandUtils.currentTime() + ": " + records.size() + " insurees read from " + file);
		}
		catch(Exception e)
		{
			throw new CodeSystemException("cannot read the insurees of " + file + ": " + e);
		}
	}

	@Override
	protected InsureeRecord findRecord(SusiSoapTransactionInstance trans, String kvnr)
	{
		return records.get(kvnr.toLowerCase());
	}
}
