package com.lanbelor.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * A CSV file to merge: its path, its header (name to column index, in column order) and an open
 * stream on the file.
 */
public class CSVFile implements Closeable {

	protected Path path;
	protected Charset charset;
	protected FileInputStream fileInputStreamCsvFile;
	protected Map<String, Integer> headerMap = new LinkedHashMap<>();

	public CSVFile(String path, Charset charset, char delimiter) throws IOException {
		this.path = Paths.get(path);
		this.charset = charset;

		// The header is read through its own reader, so the stream below holds no buffered data.
		try (BufferedReader headerReader = Files.newBufferedReader(this.path, charset)) {
			final String headerLine = headerReader.readLine();
			if (headerLine != null) {
				try (CSVParser parser = CSVParser.parse(headerLine, CSVFormat.RFC4180.withDelimiter(delimiter))) {
					for (final CSVRecord record : parser) {
						for (int i = 0; i < record.size(); i++) {
							headerMap.putIfAbsent(record.get(i), i);
						}
					}
				}
			}
		}

		this.fileInputStreamCsvFile = new FileInputStream(this.path.toFile());
	}

	public Map<String, Integer> getHeaderMap() {
		return headerMap;
	}

	public Path getPath() {
		return path;
	}

	public FileInputStream getFileInputStreamCsvFile() {
		return fileInputStreamCsvFile;
	}

	/**
	 * A new reader from the current position of the file stream.
	 */
	public Reader getReaderCsvFile() {
		return new BufferedReader(new InputStreamReader(fileInputStreamCsvFile, charset));
	}

	@Override
	public void close() throws IOException {
		fileInputStreamCsvFile.close();
	}
}
