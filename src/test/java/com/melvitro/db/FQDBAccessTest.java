/*
 * Writes one forward-queue entry through FQDBAccess and reads it back with plain SQL on the same
 * data source. The code-system directory property is set from the test resources before the data
 * source is looked up, then the table script is run. A ForwardDto with group, retry, data file and
 * two properties is inserted, and the row is checked column by column, with the properties read
 * back as one JSON object.
 */
package com.melvitro.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.susi.DtoDSService;

/** The forward queue on the local PostgreSQL (see README). */
class FQDBAccessTest {

	/** A forward entry with properties and a data file is written and read back. */
	@Test
	void forwardEntryIsWrittenAndReadBack() throws Exception {
		// Set before accessResource, so the configuration lookup can find the cs directory among
		// the test resources.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", new File(FQDBAccessTest.class.getResource("/spiritCfg/cs").toURI()).getPath());
		DtoDSService ds = (DtoDSService) SUSICfgAccess.accessResource("DtoTest:DtoDatasourceCDM");
		try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
			// The whole script runs in one execute call.
			s.execute(new String(FQDBAccessTest.class.getResourceAsStream("/sql/forward_queue.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		DtoConnect connect = new DtoConnect(ds, new STLSysOut());
		FQDBAccess db = new FQDBAccess(connect);
		ForwardDto dto = db.createBaseDto();
		dto.setForwardGroup("MPI");
		// Retry is set by its field index in DTO info 0, as the string "11", and is read back
		// below as the integer 11.
		dto.setDtoValueFast(DtoInfoFacFW.getInstance().getDtoInfo(0).getFieldDefIndex("retry"), "11");
		dto.setDataFile(new byte[] {1, 2, 3});
		dto.setProp("host", "localhost");
		// Both setProp and addProp keys must end up in the stored JSON.
		dto.addProp("port", "2575");
		// insert reports one affected row.
		assertEquals(1, db.insert(dto));

		// Opened explicitly for getConnect and closed in finally, even when an assert fails.
		connect.open();
		try (PreparedStatement st = connect.getConnect().createPrepareStatment(
				"select forward_group, forward_type, active, retry, data_file, props from forward_queue where pk = ?", false)) {
			st.setString(1, dto.getPk());
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals("MPI", rs.getString(1));
			// The test never sets active, so the 1 comes from createBaseDto or insert.
			assertEquals(1, rs.getInt(3));
			assertEquals(11, rs.getInt(4));
			assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(5));
			JSONObject props = new JSONObject(rs.getString(6));
			assertEquals("localhost", props.getString("host"));
			assertEquals("2575", props.getString("port"));
		} finally {
			connect.close();
		}
	}
}
