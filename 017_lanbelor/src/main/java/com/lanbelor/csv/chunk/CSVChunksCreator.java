/*
 * Splits one or more CSV files into a fixed number of chunk files by hashing each record's key
 * column, so that records whose keys hash alike land in the same chunk whichever file they came
 * from. Each chunk can then be sorted by that hash into a separate sorted file, leaving records
 * with equal hashes next to each other. createChunks must succeed before sortChunks does anything;
 * both are guarded by flags so each runs once, and they share the chunk path arrays. cleanUp
 * removes everything the two steps wrote, and close releases the chunk writers, which createChunks
 * also does itself.
 */
package com.lanbelor.csv.chunk;

import com.lanbelor.csv.CSVFile;
import com.lanbelor.csv.sort.MergeSortValueProvider;
import com.lanbelor.csv.sort.MergeSorter;
import com.lanbelor.csv.util.CSVUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CSVChunksCreator implements Closeable {
	protected static final Logger LOGGER = Logger.getLogger(CSVChunksCreator.class);

	protected static final String FILE_NAME_CHUNK_FOLDER = "chunks_";
	protected static final String FILE_NAME_CHUNK_FILE = "chunk_";
	protected static final String FILE_NAME_CHUNK_SORTED_FILE = "_sorted";

	/**
	 * Makes the merge sort order chunk entries by the hash stored with each record.
	 */
	protected static final MergeSortValueProvider<CSVFileChunkEntry> MERGE_SORT_VALUE_PROVIDER = new MergeSortValueProvider<CSVFileChunkEntry>() {
		@Override
		public int getValueToSort(CSVFileChunkEntry object) {
			return object.getHash();
		}
	};

	/**
	 * These three arrays are parallel and indexed by chunk number; they stay null until
	 * createChunks runs.
	 */
	protected BufferedWriter[] chunkWriters;
	protected String[] chunkFilePaths;
	protected String[] chunkSortedFilePaths;
	protected String chunkFolderBasePath;
	protected String chunkFolderPath;
	/**
	 * Must be positive: with zero, no writers exist and the modulo in createChunks throws
	 * ArithmeticException on the first keyed record.
	 */
	protected int chunks;
	protected String delimiterCsvFile;
	protected String delimiterChunkFile;
	protected Charset charset;
	protected int indexingHeader;
	protected String indexingHeaderName;

	protected List<CSVFile> csvFiles;

	/**
	 * Set only at the end of a successful run, so a failed createChunks can be retried and
	 * sortChunks refuses to run on partial chunks.
	 */
	protected boolean chunksCreated = false;
	protected boolean chunksSorted = false;

	public CSVChunksCreator(List<CSVFile> csvFiles, int indexingHeader, String indexingHeaderName, String delimiterCsvFile, String delimiterChunkFile, int chunks, String chunkFolderBasePath, Charset charset) {
		this.csvFiles = csvFiles;
		this.indexingHeader = indexingHeader;
		this.indexingHeaderName = indexingHeaderName;
		this.delimiterCsvFile = delimiterCsvFile;
		this.delimiterChunkFile = delimiterChunkFile;
		this.chunks = chunks;
		this.chunkFolderBasePath = chunkFolderBasePath;
		this.charset = charset;
	};

	public BufferedWriter[] getChunkWriters() {
		return chunkWriters;
	}

	public String[] getChunkFilePaths() {
		return chunkFilePaths;
	}

	public String[] getChunkSortedFilePaths() {
		return chunkSortedFilePaths;
	}

	public int getChunks() {
		return chunks;
	}

	public String getDelimiterCsvFile() {
		return delimiterCsvFile;
	}

	public String getDelimiterChunkFile() {
		return delimiterChunkFile;
	}

	public Charset getCharset() {
		return charset;
	}

	public int getIndexingHeader() {
		return indexingHeader;
	}

	public String getIndexingHeaderName() {
		return indexingHeaderName;
	}

	public List<CSVFile> getCsvFiles() {
		return csvFiles;
	}

	public boolean isChunksCreated() {
		return chunksCreated;
	}

	public boolean isChunksSorted() {
		return chunksSorted;
	}

	@Override
	public void close() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Closing ChunkWriters");
		}

		// Each writer is closed on its own and its IOException is only printed, so one failing
		// writer does not keep the rest open.
		if (chunkWriters != null && chunkWriters.length > 0) {
			for (BufferedWriter currentChunkWriter : chunkWriters) {
				if (currentChunkWriter != null) {
					try {
						currentChunkWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void createChunks() throws IOException {
		try {
			if (!chunksCreated) {
				if (csvFiles != null && csvFiles.size() > 0) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("chunkFolderBasePath: " + chunkFolderBasePath);
					}
					// A millisecond timestamp gives each run its own folder, e.g. base "/tmp"
					// becomes "/tmp/chunks_" followed by the current millis.
					chunkFolderPath = chunkFolderBasePath + File.separator + FILE_NAME_CHUNK_FOLDER + System.currentTimeMillis();
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("chunkFolderPath: " + chunkFolderPath);
					}

					// The result of mkdirs is ignored; if the folder cannot be made, the
					// FileWriter below throws instead.
					Paths.get(chunkFolderPath).toFile().mkdirs();

					// init
					chunkFilePaths = new String[chunks];
					chunkSortedFilePaths = new String[chunks];
					chunkWriters = new BufferedWriter[chunks];

					String currentChunkFilePath = null;
					String currentChunkSortedFilePath = null;
					for (int i = 0; i < chunks; i++) {
						currentChunkFilePath = chunkFolderPath + File.separator + FILE_NAME_CHUNK_FILE + i;
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("currentChunkFilePath: " + currentChunkFilePath);
						}
						// For chunk 3 this gives "chunk_3" and "chunk_3_sorted" in the same
						// folder.
						currentChunkSortedFilePath = chunkFolderPath + File.separator + FILE_NAME_CHUNK_FILE + i + FILE_NAME_CHUNK_SORTED_FILE;
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("currentChunkSortedFilePath: " + currentChunkSortedFilePath);
						}
						chunkFilePaths[i] = currentChunkFilePath;
						chunkSortedFilePaths[i] = currentChunkSortedFilePath;
						chunkWriters[i] = new BufferedWriter(new FileWriter(currentChunkFilePath, charset));
					}

					// crate chunks
					String currentCsvFilePath = null;
					CSVFile currentCsvFile = null;
					String line = null;
					for (int i = 0; i < csvFiles.size(); i++) {
						currentCsvFile = csvFiles.get(i);
						currentCsvFilePath = currentCsvFile.getPath().toAbsolutePath().toString();
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("currentCsvFile: " + currentCsvFilePath);
						}

						int indexHeaderToUse = CSVUtil.determineHeaderIndex(indexingHeader, indexingHeaderName, currentCsvFile.getHeaderMap());
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("indexHeaderToUse: " + indexHeaderToUse);
						}

						// A file whose resolved key column falls outside its header map is skipped
						// entirely, contributing no records.
						if (indexHeaderToUse >= 0 && indexHeaderToUse < currentCsvFile.getHeaderMap().size()) {
							// Rewinds the underlying channel so the file's reader starts again
							// from the header line.
							currentCsvFile.getFileInputStreamCsvFile().getChannel().position(0);

							BufferedReader reader = (BufferedReader) currentCsvFile.getReaderCsvFile();

							// jump over header line
							line = reader.readLine();

							while ((line = reader.readLine()) != null) {
								// String.split takes a regular expression, and the -1 limit keeps
								// trailing empty fields, so "a;b;" split on ";" yields three parts
								// and a key in an empty last column is still used.
								String[] lineParts = line.split(delimiterCsvFile, -1);
								// Rows too short to hold the key column get a null key and are
								// dropped.
								String columnValue = indexHeaderToUse < lineParts.length ? lineParts[indexHeaderToUse] : null;
								if (columnValue != null) {
									String key = columnValue;
									if (LOGGER.isTraceEnabled()) {
										LOGGER.trace("Key: " + key);
									}
									int hashCode = CSVUtil.hash(key);
									if (LOGGER.isTraceEnabled()) {
										LOGGER.trace("HashCode: " + hashCode);
									}
									// Java's remainder keeps the sign of the hash: with hash -7
									// and 3 chunks this is -1, flipped to chunk 1 below; any
									// remainder lies strictly between -chunks and chunks, so the
									// flip never leaves the array.
									int writerIndex = hashCode % chunks;
									if (LOGGER.isTraceEnabled()) {
										LOGGER.trace("Writer-Index: " + writerIndex);
									}

									// the remainder of a negative hash is negative
									if (writerIndex < 0) {
										writerIndex = writerIndex * -1;
									}

									// Each chunk line is "<source file
									// index><delimiter><hash><delimiter><original line>", e.g.
									// "0|4711|a;b;c" with "|" as chunk delimiter; sortChunks
									// parses exactly this layout.
									chunkWriters[writerIndex].write(i + delimiterChunkFile + hashCode + delimiterChunkFile + line);
									chunkWriters[writerIndex].newLine();
								}
							}
						}
					}

					for (BufferedWriter currentChunkWriter : chunkWriters) {
						currentChunkWriter.flush();
					}
					chunksCreated = true;
				}
			}
		} finally {
			// Writers are closed even when reading fails, so they cannot be reused afterwards; a
			// new run opens fresh ones.
			close();
		}
	}

	/**
	 * Loads each chunk fully into memory, parses it back into entries, sorts them by hash and
	 * writes the matching sorted file, one chunk at a time.
	 */
	public void sortChunks() throws IOException {
		if (chunksCreated && !chunksSorted) {
			String currentFilePath = null;
			String currentFilePathSorted = null;
			List<CSVFileChunkEntry> chunkEntries = null;
			for (int i = 0; i < chunkFilePaths.length; i++) {
				currentFilePath = chunkFilePaths[i];
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("currentChunkFilePath: " + currentFilePath);
				}

				// read file
				chunkEntries = null;
				BufferedReader reader = null;
				try {
					reader = Files.newBufferedReader(Paths.get(currentFilePath), charset);
					chunkEntries = new ArrayList<>(0);
					String line = null;
					int originalCsvFileNumber = -1;
					String originalCsvFileNumberString = null;
					int entryHash = -1;
					String entryHashString = null;
					String recordString = null;
					int indexOfFirstChunkDelimiter = -1;
					int indexOfSecondChunkDelimiter = -1;
					String secondPart = null;
					while ((line = reader.readLine()) != null) {
						if (LOGGER.isTraceEnabled()) {
							LOGGER.trace("line: " + line);
						}
						originalCsvFileNumber = -1;
						entryHash = -1;
						// indexOf matches the chunk delimiter literally, and only the first two
						// occurrences are split off, so the original record may itself contain the
						// delimiter.
						indexOfFirstChunkDelimiter = line.indexOf(delimiterChunkFile);
						if (LOGGER.isTraceEnabled()) {
							LOGGER.trace("indexOfFirstChunkDelimiter: " + indexOfFirstChunkDelimiter);
						}
						if (indexOfFirstChunkDelimiter >= 0) {
							originalCsvFileNumberString = line.substring(0, indexOfFirstChunkDelimiter);
							if (LOGGER.isTraceEnabled()) {
								LOGGER.trace("originalCsvFileNumberString: " + originalCsvFileNumberString);
							}
							// Skips the whole delimiter, as does the second
							// split below.
							secondPart = line.substring(indexOfFirstChunkDelimiter + delimiterChunkFile.length(), line.length());
							if (LOGGER.isTraceEnabled()) {
								LOGGER.trace("secondPart: " + secondPart);
							}
							indexOfSecondChunkDelimiter = secondPart.indexOf(delimiterChunkFile);
							if (LOGGER.isTraceEnabled()) {
								LOGGER.trace("indexOfSecondChunkDelimiter: " + indexOfSecondChunkDelimiter);
							}
							// Lines lacking either delimiter are skipped without notice.
							if (indexOfSecondChunkDelimiter >= 0) {
								entryHashString = secondPart.substring(0, indexOfSecondChunkDelimiter);
								if (LOGGER.isTraceEnabled()) {
									LOGGER.trace("entryHashString: " + entryHashString);
								}
								recordString = secondPart.substring(indexOfSecondChunkDelimiter + delimiterChunkFile.length(), secondPart.length());
								if (LOGGER.isTraceEnabled()) {
									LOGGER.trace("recordString: " + recordString);
								}

								// A non-numeric prefix makes Integer.valueOf throw
								// NumberFormatException, aborting the whole sort.
								originalCsvFileNumber = Integer.valueOf(originalCsvFileNumberString);
								entryHash = Integer.valueOf(entryHashString);

								chunkEntries.add(new CSVFileChunkEntry(entryHash, originalCsvFileNumber, recordString));
							}
						}
					}
				} finally {
					reader.close();
				}

				// An empty chunk gets no sorted file, so later reads and deletes of that path find
				// nothing.
				if (chunkEntries != null && chunkEntries.size() > 0) {
					// sort list
					CSVFileChunkEntry[] entries = chunkEntries.toArray(new CSVFileChunkEntry[0]);
					MergeSorter.mergeSort(CSVFileChunkEntry.class, entries, entries.length, MERGE_SORT_VALUE_PROVIDER);

					// write sorted file
					currentFilePathSorted = chunkSortedFilePaths[i];
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("currentFilePathSorted: " + currentFilePathSorted);
					}

					BufferedWriter writerRecords = null;
					try {
						writerRecords = new BufferedWriter(new FileWriter(currentFilePathSorted, charset));
						for (int x = 0; x < entries.length; x++) {
							CSVFileChunkEntry current = entries[x];
							// The hash is dropped here, so sorted lines are "<source file
							// index><delimiter><record>".
							writerRecords.write(current.getOriginCsvFileIndex() + delimiterChunkFile + current.getRecord());
							// No newline follows the last record.
							if (x + 1 < entries.length) {
								writerRecords.newLine();
							}
						}
					} finally {
						writerRecords.close();
					}
				}
			}

			// Set even when some chunks produced no sorted file.
			chunksSorted = true;
		}
	}

	/**
	 * Files go first because File.delete only removes an empty directory; paths are null if
	 * createChunks never ran and are then skipped.
	 */
	public void cleanUp() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("cleanUp");
		}
		deleteListOfFiles(chunkFilePaths);
		deleteListOfFiles(chunkSortedFilePaths);
		deleteFile(chunkFolderPath);
	}

	protected boolean deleteFile(String filePath) {
		boolean deleted = false;
		// Null or blank paths are ignored and reported as not deleted.
		if (filePath != null && !filePath.trim().isEmpty()) {
			File fileToDelete = new File(filePath);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("fileToDelete: " + fileToDelete.getAbsolutePath());
			}
			deleted = fileToDelete.delete();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("deleted: " + deleted);
			}
		}

		return deleted;
	}

	protected void deleteListOfFiles(String[] listOfFilePaths) {
		if (listOfFilePaths != null && listOfFilePaths.length > 0) {
			for (String currentFilePath : listOfFilePaths) {
				deleteFile(currentFilePath);
			}
		}
	}

}
