package com.lanbelor.hl7.v3.handler.aok.lookup;

/**
 * An insuree as the AOK lookup compares and returns it: family and given name, KVNR and birth time (HL7 TS form).
 */
public class InsureeRecord
{
	private String familyName;
	private String givenName;
	private String kvnr;
	private String birthTime;

	public String getFamilyName()
	{
		return familyName;
	}

	public void setFamilyName(String familyName)
	{
		this.familyName = familyName;
	}

	public String getGivenName()
	{
		return givenName;
	}

	public void setGivenName(String givenName)
	{
		this.givenName = givenName;
	}

	public String getKvnr()
	{
		return kvnr;
	}

	public void setKvnr(String kvnr)
	{
		this.kvnr = kvnr;
	}

	public String getBirthTime()
	{
		return birthTime;
	}

	public void setBirthTime(String birthTime)
	{
		this.birthTime = birthTime;
	}

	@Override
	public String toString()
	{
		return "InsureeRecord [familyName=" + familyName + ", givenName=" + givenName + ", kvnr=" + kvnr + ", birthTime=" + birthTime + "]";
	}
}
