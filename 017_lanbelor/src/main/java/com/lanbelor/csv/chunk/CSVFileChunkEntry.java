package com.lanbelor.csv.chunk;

/**
 * One record of a chunk file: the hash of its key, the index of the CSV file it comes from and
 * the record itself.
 */
public class CSVFileChunkEntry {

	protected int hash;
	protected int originCsvFileIndex;
	protected String record;

	public CSVFileChunkEntry(int hash, int originCsvFileIndex, String record) {
		this.hash = hash;
		this.originCsvFileIndex = originCsvFileIndex;
		this.record = record;
	}

	public int getHash() {
		return hash;
	}

	public int getOriginCsvFileIndex() {
		return originCsvFileIndex;
	}

	public String getRecord() {
		return record;
	}
}
