package com.lanbelor.csv;

import com.lanbelor.csv.chunk.CSVChunksCreator;
import com.lanbelor.csv.util.CSVUtil;
import com.lanbelor.stopwatch.Stopwatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CSVFileMerger {

	protected static final Logger LOGGER = LogManager.getLogger(CSVFileMerger.class);

	/***
	 * 1. Create "chunk"-Files
	 *    -> Read the File chunk weise
	 *    -> Copy line if the given delimiter to the same CSVFile
	 * 
	 * 2. Sort "chunk"-Files
	 *    -> Use the indexOfRecord to sort/order by
	 * 
	 * 3. Merge "chunk"-Files
	 *    -> Read the "chunk"-Files related to indexOfRecord 
	 *    	(everything with the same index is important)
	 *    -> Add values to correct column in the correct order
	 * 
	 * 4. Write results to compiled new File
	 * 
	 * @param csvFilesToMerge
	 * @param delimiterCsvFile
	 * @param delimiterChunkFile
	 * @param defaultValue
	 * @param filePathOutput
	 * @param filePathChunksFolder
	 * @throws IOException
	 */
	public static void merge(List<CSVFile> csvFilesToMerge, 
			 String delimiterCsvFile,
			 String delimiterChunkFile,
			 String defaultValue,
			 String filePathOutput,
			 String filePathChunksFolder,
			 int chunks,
			 int headerIndex,
			 String headerIndexName,
			 Charset charset) throws IOException {
		
		LOGGER.info("Merge started");
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("delimiterCsvFile: " + delimiterCsvFile);
			LOGGER.debug("delimiterChunkFile: " + delimiterChunkFile);
			LOGGER.debug("defaultValue: " + defaultValue);
			LOGGER.debug("filePathOutput: " + filePathOutput);
			LOGGER.debug("filePathChunksFolder: " + filePathChunksFolder);
			LOGGER.debug("chunks: " + chunks);
			LOGGER.debug("headerIndex: " + headerIndex);
			LOGGER.debug("headerIndexName: " + headerIndexName);
			LOGGER.debug("charset: " + charset);
		}
		
		// A null or single-file list writes no output and creates no chunks.
		if (csvFilesToMerge != null && csvFilesToMerge.size() > 1) {
			CSVChunksCreator csvChunksCreator = null;
			BufferedWriter bufferedWriter = null;
			
			try {
				// STEP 1: Create Chunk files
		        Stopwatch.start("CreateChunks");
				csvChunksCreator = new CSVChunksCreator(
						csvFilesToMerge,
						headerIndex,
						headerIndexName,
						delimiterCsvFile,
						delimiterChunkFile,
						chunks,
						filePathChunksFolder,
						charset);
				csvChunksCreator.createChunks();
		        Stopwatch.stop("CreateChunks");

				// STEP 2: Sort Chunk files
		        Stopwatch.start("SortChunks");
				csvChunksCreator.sortChunks();
				final String[] chunkFilePathsSorted = csvChunksCreator.getChunkSortedFilePaths();
		        Stopwatch.stop("SortChunks");

		        // Implementation of Reader/Writer
		        CSVFormat format = CSVFormat.RFC4180.withDelimiter(delimiterCsvFile.charAt(0))
		        		.withSkipHeaderRecord(true) 
		        		.withIgnoreEmptyLines(true) 
		        		.withQuote(null); 

		        // Determine the headers/finaleSize
		        List<String> headersMerged = new ArrayList<>();
				// The merged header order is the input file order. A header name seen in several
				// files is kept once, at its first position.
				for (final CSVFile currentCsvFile : csvFilesToMerge) {
					final Map<String, Integer> headers = currentCsvFile.getHeaderMap();
					if (headers != null && !headers.isEmpty()) {
						for (final Map.Entry<String, Integer> currentHeader : headers.entrySet()) {
							final String headerKey = currentHeader.getKey();
							if (!headersMerged.contains(headerKey)) {
								headersMerged.add(headerKey);
							}
						}
					}
				}

		        File fileOutput = createFileToWrite(filePathOutput);
				bufferedWriter = createFileWriter(fileOutput, charset);

				// The header line gets no trailing newline. Every record writes newLine before
				// itself, so the output ends without a final line break.
				String headerStringToWrite = "";
				final Iterator<String> headersMergedIterator = headersMerged.iterator();
				while (headersMergedIterator.hasNext()) {
					final String currentHeader = headersMergedIterator.next();
					headerStringToWrite += currentHeader;

					if (headersMergedIterator.hasNext()) {
						headerStringToWrite += delimiterCsvFile;
					}
				}	
				LOGGER.debug("headerStringToWrite: " + headerStringToWrite);
				bufferedWriter.write(headerStringToWrite);

				// Determine headerIndexToUseAsUniqueId
				int indexHeaderToUseAsUniqueId = headerIndex;
				// A name found among the merged headers overrides headerIndex. If the name is not
				// found, headerIndex is kept.
				if (headerIndexName != null && !headerIndexName.trim().isEmpty()) {
					final int foundHeaderIndex = headersMerged.indexOf(headerIndexName); 
					LOGGER.debug("foundHeaderIndex with headerIndexName: " + foundHeaderIndex);
					if (foundHeaderIndex >= 0) {
						indexHeaderToUseAsUniqueId = foundHeaderIndex;
					}
				}

				// With 3 merged headers the index may be at most 2.
				if (indexHeaderToUseAsUniqueId > (headersMerged.size() - 1)) {
					throw new IllegalArgumentException(
							"The given or determined HeaderIndex to use '" + indexHeaderToUseAsUniqueId 
							+ "' exceeds the max index of actual Headers '" + (headersMerged.size() - 1) + "' !");
				}

				// This one buffer is reused for every id. It is cleared after each write.
				String[] recordToWrite = new String[headersMerged.size()];
				LOGGER.debug("start merge process");

				// Iterator over all sorted Chunk-Files
				for (final String currentChunkFilePathsSorted : chunkFilePathsSorted) {
					LOGGER.debug("currentChunkFilePathsSorted: " + currentChunkFilePathsSorted);
					// An empty chunk has no sorted file.
					if (!Files.exists(Paths.get(currentChunkFilePathsSorted))) {
						continue;
					}

					BufferedReader reader = null;
					// These reset per chunk file, so the first record of each file never triggers
					// a write.
					String lastRecordUniqueId = null;
					String currentRecordUniqueId = null;
					CSVFile originCsvFile = null;
					boolean pendingWrite = false;

					String line = null;
					try {
						reader = Files.newBufferedReader(Paths.get(currentChunkFilePathsSorted), charset);

						do {
							line = reader.readLine();

							if (LOGGER.isTraceEnabled()) {
								LOGGER.trace("line: " + line);
							}

							if (line != null) {
								// Chunk lines read "<position of source file in
								// csvFilesToMerge><delimiterChunkFile><record>". indexOf finds the
								// first occurrence, so the record itself may contain the same
								// character, as in main where both are ';'. Lines without the
								// delimiter are skipped.
								final int indexOfChunkDelimiter = line.indexOf(delimiterChunkFile);
								if (indexOfChunkDelimiter >= 0) {

									// Extract the part before the delimiterChunkFile to share the origin CSVFile
									final String indexOfCsvFileOriginString = line.substring(0, indexOfChunkDelimiter);

									// Exctract the part after the delimiterChunkFile to get the origin Record
									final int indexOfCsvFileOrigin = Integer.valueOf(indexOfCsvFileOriginString);
									// The record is taken from just past the whole delimiter.
									// A non-numeric prefix makes Integer.valueOf throw
									// NumberFormatException.
									final String recordString = line.substring(indexOfChunkDelimiter + delimiterChunkFile.length(), line.length());

									// Get the calculated CSVFile
									originCsvFile = csvFilesToMerge.get(indexOfCsvFileOrigin);

									CSVParser csvParser = CSVParser.parse(recordString, format);
									Iterator<CSVRecord> iteratorRecord = csvParser.iterator();
									while (iteratorRecord.hasNext()) {
										final CSVRecord currentRecord = iteratorRecord.next();
										// The grouping key is the column the chunks were made by:
										// headerIndexName in the origin file, else headerIndex.
										currentRecordUniqueId = currentRecord.get(CSVUtil.determineHeaderIndex(headerIndex, headerIndexName, originCsvFile.getHeaderMap()));
										if (LOGGER.isTraceEnabled()) {
											LOGGER.trace("lastRecordUniqueId: " + lastRecordUniqueId);
											LOGGER.trace("currentRecordUniqueId: " + currentRecordUniqueId);
										}

										/** Save record to merge in a String[] (0 based order)
										 * order should be determined in startup
										 * 
										 * --> write value to a special 0 based index --> 2 loops
										 * 
										 *  worst case 2:
										 *  searching for the correct record to merge and searching correct position in String[].
										 *  
										 */

										if (lastRecordUniqueId != null && !Objects.equals(lastRecordUniqueId, currentRecordUniqueId)) {
											if (LOGGER.isTraceEnabled()) {
												LOGGER.trace("(" + lastRecordUniqueId + ") != (" + currentRecordUniqueId + ")");
											}

											// Line full --> write to file
											if (LOGGER.isTraceEnabled()) {
												LOGGER.trace("Write and reset record");
											}
											// The id changed, so the finished record of the
											// previous id is written and cleared before the
											// current record is added. The false returned here is
											// overwritten with true right after.
											pendingWrite = writeAndResetRecordNewLine(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);

										} else {
											if (LOGGER.isTraceEnabled()) {
												LOGGER.trace("(" + lastRecordUniqueId + ") == (" + currentRecordUniqueId + ")");
												LOGGER.trace("Add to record to write");
											}
											// still adding fields to the line
										}

										// This always returns true, marking the buffer as holding
										// an unwritten record.
										pendingWrite = addToRecordToWrite(
												headersMerged, recordToWrite, originCsvFile, currentRecord);

										lastRecordUniqueId = currentRecordUniqueId;
									}
								}
							} else if (pendingWrite) {
								// No more entry to read --> writePending --> write
								if (LOGGER.isTraceEnabled()) {
									LOGGER.trace("Write and reset record");
								}
								// At the end of each chunk file any pending record is flushed. An
								// id's record is therefore never carried over into the next chunk
								// file.
								pendingWrite = writeAndResetRecordNewLine(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);
							}

						} while (line != null);

					} finally {
						if (reader != null) {
							reader.close();
						}
					}
				}

			} finally {
				// Close CSVFiles
				if (csvFilesToMerge != null && csvFilesToMerge.size() > 0) {
					// Inputs, the writer and the chunks are closed even when merging fails.
					for (final CSVFile currentCsvFile : csvFilesToMerge) {
						currentCsvFile.close();
					}
				}

				// Closing flushes whatever the BufferedWriter still holds to disk.
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}

				// Close and clean up all chunk files
				if (csvChunksCreator != null) {
					// The chunk handles are closed before cleanUp runs.
					csvChunksCreator.close();
					csvChunksCreator.cleanUp();
				}
			}
		} else {
			LOGGER.info("Given CSVFiles to merge is empty or has only one entry --> merge aborted");
		}

		LOGGER.info("Merge finished");
    }
	
	protected static boolean addToRecordToWrite(
			final List<String> headersMerged,
			final String[] recordToWrite,
			final CSVFile originCsvFile,
			final CSVRecord currentRecord) throws IOException {

		for (int i = 0; i < headersMerged.size(); i++) {
			String columnValueToWrite = null;
			final String currentHeaderToWrite = headersMerged.get(i);
			// headersMerged holds no duplicates, so this index always equals i.
			final int indexOfHeaderToWrite = headersMerged.indexOf(currentHeaderToWrite);

			// Only empty slots are filled, so for each column the first record of an id wins. A
			// column missing from the origin file stays null, and a later file with the same id
			// can still fill it.
			if (recordToWrite[indexOfHeaderToWrite] == null) {
				try {
					columnValueToWrite = getColumnValue(originCsvFile, currentHeaderToWrite, currentRecord);
				} catch (Exception e) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("currentHeaderToWrite: " + currentHeaderToWrite);
						LOGGER.debug("indexOfHeaderToWrite: " + indexOfHeaderToWrite);
						LOGGER.debug("currentRecord: " + currentRecord);
					}
					throw e;
				}
				
				recordToWrite[indexOfHeaderToWrite] = columnValueToWrite;				
			}
		}

		return true;
	}

	/**
	 * Create new line, writes record and resets it
	 * 
	 * @param bufferedWriter
	 * @param recordToWrite
	 * @param defaultValue
	 * @param delimiterCsvFile
	 * @return
	 * @throws IOException
	 */
	protected static boolean writeAndResetRecordNewLine(
			final BufferedWriter bufferedWriter,
			final String[] recordToWrite,
			final String defaultValue,
			final String delimiterCsvFile) throws IOException {

		bufferedWriter.newLine();
		writeRecord(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);

		return resetRecord(recordToWrite);
	}

	/**
	 * Create new line and writes record
	 * 
	 * @param bufferedWriter
	 * @param recordToWrite
	 * @param defaultValue
	 * @param delimiterCsvFile
	 * @throws IOException
	 */
	protected static void writeRecordNewLine(
			final BufferedWriter bufferedWriter,
			final String[] recordToWrite,
			final String defaultValue,
			final String delimiterCsvFile) throws IOException {

		bufferedWriter.newLine();
		writeRecord(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);
	}

	protected static void writeRecord(
			final BufferedWriter bufferedWriter,
			final String[] recordToWrite,
			final String defaultValue,
			final String delimiterCsvFile) throws IOException {

		for (int i = 0; i < recordToWrite.length; i++) {
			String currentColumnToWrite = recordToWrite[i];
			// Null or blank values become defaultValue, e.g. " " is written as "-" with main's
			// settings.
			if (currentColumnToWrite == null || currentColumnToWrite.trim().isEmpty()) {
				currentColumnToWrite = defaultValue;
			}

			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("currentColumnToWrite: " + currentColumnToWrite);
			}

			bufferedWriter.write(currentColumnToWrite);
			if (i < recordToWrite.length - 1) {
				bufferedWriter.write(delimiterCsvFile);
			}
		}
	}

	/**
	 * Reset - Sets all values to null
	 * 
	 * @param recordToWrite
	 * @return
	 * @throws IOException
	 */
	protected static boolean resetRecord(final String[] recordToWrite) throws IOException {
		for (int i = 0; i < recordToWrite.length; i++) {
			recordToWrite[i] = null;
		}

		// Returning false lets callers clear pendingWrite in the same assignment.
		return false;
	}

	/**
	 * A header missing from the record's mapping throws IllegalArgumentException, which is turned
	 * into null here.
	 */
	protected static String getColumnValue(final String headerName, CSVRecord csvRecord) {
		String value = null;

		try {
			value = csvRecord.get(headerName);
		} catch (IllegalArgumentException e) {
			// --> keine entsprechende header columne gefunden wurde
		}

		return value;
	}

	/**
	 * Chunk records are parsed without a header, so the column is located through the origin
	 * file's own header map. A header that is absent, or a record too short for it, yields null
	 * instead of an exception.
	 */
	protected static String getColumnValue(final CSVFile csvFile, final String headerName, CSVRecord csvRecord) {
		String value = null;

		try {
			final Integer headerIndex = csvFile.getHeaderMap().get(headerName);
			if (headerIndex != null) {
				value = csvRecord.get(headerIndex);
			}
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// --> returns value null
		}

		return value;
	}

	protected static File createFileToWrite(final String filePath) {
		LOGGER.debug("createFileToWritePath: " + filePath);
		File fileToWrite = new File(filePath);
		LOGGER.debug("createFileToWrite: " + fileToWrite.getAbsolutePath());

		File fileToWriteParent = fileToWrite.getParentFile();
		LOGGER.debug("createFileToWriteParent: " + (fileToWriteParent != null ? fileToWriteParent.getAbsolutePath() : null));

		// Missing parent directories are created. A bare file name has no parent and is written
		// relative to the working directory.
		if (fileToWriteParent != null && !fileToWriteParent.exists()) {
			fileToWriteParent.mkdirs();
		}

		return fileToWrite;
	}

	protected static BufferedWriter createFileWriter(final File fileToWrite, final Charset charset) throws IOException {
		return new BufferedWriter(new FileWriter(fileToWrite, charset));
	}

	public static void main(String[] args) throws IOException {
		// Index
		int indexingHeader = 0;
		String indexingHeaderName = null;
		
		// CSVFile
		String delimiter = ";";
		String defaultValue = "-";
		
		// CSVChunk
		String delimiterChunk = ";";
		Charset charset = Charset.forName("UTF-8");
		int chunks = 5;
		
		List<String> inputPaths = new ArrayList<>(0);
		
		// Configuration
		indexingHeader = 0;
		// "Id" replaces index 0 whenever a merged header has that name.
		indexingHeaderName = "Id";
		delimiter = ";";
		chunks = 5;
		inputPaths.add("csv/input/person_info.csv");
		inputPaths.add("csv/input/person_finance.csv");
		inputPaths.add("csv/input/person_nationality.csv");
		
		String filePathChunkFolder = "csv/output/chunks";
		String filePathOutput = "csv/output/output016.csv";
		
		// Start Stopwatch
        Stopwatch.start("All");
		
        // Create and add to the CSVFiles list
        List<CSVFile> csvFiles = new ArrayList<CSVFile>(0);
		for (final String current : inputPaths) {
			CSVFile csvFile = new CSVFile(
					current,
					charset,
					delimiter.charAt(0));
			csvFiles.add(csvFile);
		}
		
		for (final CSVFile currentFile : csvFiles) {
			for (final Map.Entry<String, Integer> current : currentFile.getHeaderMap().entrySet()) {
				System.out.println(current.getKey() + " || " + current.getValue());
			}
			System.out.println("---------------------------------------------------------------");
		}
			
        // Start Merge process
        Stopwatch.start("Merge");
        
		merge(
				csvFiles, 
				delimiter,
				delimiterChunk,
				defaultValue,
				filePathOutput,
				filePathChunkFolder,
				chunks,
				indexingHeader,
				indexingHeaderName,
				charset);
		
        Stopwatch.stop("Merge");
        
        // Stop Stopwatch
        Stopwatch.stop("All");
	}
}
