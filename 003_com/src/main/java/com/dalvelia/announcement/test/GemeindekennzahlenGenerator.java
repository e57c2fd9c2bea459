/*
 * Reads municipality rows from a CSV file and counts, for each municipality name, how many rows
 * list each postal code. It then prints one XML Code element for each postal code that survives
 * filtering. Rows are grouped in a map keyed by name. Each Gemeinde value carries the code from
 * the first row seen for that name, plus a map that counts postal codes. A filter pass drops a
 * postal code from a municipality when another municipality counted it more often. The steps run
 * in a fixed order: read, filter, print.
 */
package com.dalvelia.announcement.test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GemeindekennzahlenGenerator {

	public static void main(String[] args) throws Exception {
		GemeindekennzahlenGenerator g = new GemeindekennzahlenGenerator();
		g.generate();
	}

	private void generate() throws Exception {
		// Keyed by municipality name, so rows that share a name merge even when their codes
		// differ, and the first row's code is kept.
		HashMap<String, Gemeinde> map = new HashMap<String, Gemeinde>();
		String prefix = "";
		BufferedReader br = new BufferedReader(new FileReader(
				"Reflist_Ort2.csv"));
		String line = "";
		try {
		while ((line = br.readLine()) != null) {
			String[] parts = line.split(",");
			String gemeinde = parts[4];
			String gemeindekennziffer = parts[3];
			String postleitzahlen = parts[2];
			// The postal code column can hold several codes in quotes, separated by semicolons,
			// and each code is trimmed before it is used as a key.
			String[] pzs = postleitzahlen.replace("\"", "").split(";");
			Gemeinde g = new Gemeinde(gemeinde, gemeindekennziffer);
			if (map.get(gemeinde) == null) {
				map.put(gemeinde, g);
				for (String pz : pzs) {
					g.getPZMap().put(pz.trim(), 1);
				}
			} else {
				HashMap<String, Integer> pzMap = map.get(gemeinde).getPZMap();
				for (String pz : pzs) {
					Integer i = pzMap.get(pz.trim());
					if (i != null) {
						pzMap.put(pz.trim(), i + 1);
					} else {
						pzMap.put(pz.trim(), 1);
					}
				}
			}
		}
		} finally {
			br.close();
		}
		System.out.println("Gemeinden: " + map.size());

		// FILTER: drop postal codes that occur more often for another municipality
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String g = it.next();
			Gemeinde gem = map.get(g);
			HashMap<String, Integer> pzMap = gem.getPZMap();
			Iterator<String> pzIterator = pzMap.keySet().iterator();

			// Removals are collected and applied only after the key iteration ends, because
			// removing during it would throw ConcurrentModificationException; a code can be
			// collected more than once, which remove tolerates.
			List<String> pzRemove = new ArrayList<String>();
			while (pzIterator.hasNext()) {
				String pz = pzIterator.next();
				Integer pzCount = pzMap.get(pz);
				Iterator<String> it2 = map.keySet().iterator();
				while (it2.hasNext()) {
					String g2 = it2.next();
					HashMap<String, Integer> pzMap2 = map.get(g2).getPZMap();
					if (pzMap2.get(pz) != null) {
						// Only a strictly higher count elsewhere removes the code: if 2100 counts
						// 3 for one municipality and 1 for another, the second loses it, while on
						// a tie both keep it.
						if (pzCount < pzMap2.get(pz)) {
							pzRemove.add(pz);
						}
					}
				}
			}
			for (String pzRem : pzRemove) {
				gem.getPZMap().remove(pzRem);
			}
		}

		it = map.keySet().iterator();
		while (it.hasNext()) {
			String g = it.next();
			Gemeinde gem = map.get(g);
			HashMap<String, Integer> pzMap = gem.getPZMap();
			Iterator<String> pzIterator = pzMap.keySet().iterator();
			while (pzIterator.hasNext()) {
				String pz = pzIterator.next();
				System.out.println("<Code key=\""
						+ pz
						+ "\" value=\""
						+ gem.getGemeindekennziffer()
						+ "\" display=\""
						+ gem.getGemeinde()
						+ "\" codingScheme=\"municipality\" />");
			}
		}
	}

	public class Gemeinde implements Comparable<Gemeinde> {
		String gemeinde;

		String gemeindekennziffer;

		HashMap<String, Integer> pzMap = new HashMap<String, Integer>();

		public Gemeinde(String gemeinde, String gemeindekennziffer) {
			this.gemeinde = gemeinde;
			this.gemeindekennziffer = gemeindekennziffer;
		}

		public String getGemeinde() {
			return gemeinde;
		}

		public String getGemeindekennziffer() {
			return gemeindekennziffer;
		}

		@Override
		public String toString() {
			return gemeinde;
		}

		public HashMap<String, Integer> getPZMap() {
			return pzMap;
		}

		@Override
		public int compareTo(Gemeinde g) {
			if (g.getGemeinde().equals(gemeinde)) {
				return 0;
			}
			return -1;
		}
	}

}
