package standin.review;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.json.JSONObject;

/**
 * Stand-in for the clearing-table review service (a remote server of the MPI integration that cannot run here): stores
 * each posted review entry (the JSON of FQReviewConsumer) as a row of the table clearing_table
 * (054_fqreview/src/main/resources/sql/clearing_table.sql, created at start) and answers with the row's primary key. The
 * database is given by the init parameters url, user and password (default: the local PostgreSQL database susi).
 */
public class ReviewServiceStandIn extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private String url, user, password;

	@Override
	public void init() throws ServletException
	{
		url = param("url", "jdbc:postgresql://127.0.0.1:5432/susi");
		user = param("user", "susi");
		password = param("password", "susi");
		try(Connection c = DriverManager.getConnection(url, user, password); Statement s = c.createStatement())
		{
			s.execute(new String(getClass().getResourceAsStream("/sql/clearing_table.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		catch(SQLException | IOException e)
		{
			throw new ServletException("cannot create the clearing table", e);
		}
	}

	private String param(String name, String def)
	{
		return getInitParameter(name) != null ? getInitParameter(name) : def;
	}

	@Override
	protected void doPost(HttpServletRequest rq, HttpServletResponse rsp) throws IOException
	{
		JSONObject review = new JSONObject(new String(rq.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		try(Connection c = DriverManager.getConnection(url, user, password);
				PreparedStatement st = c.prepareStatement("insert into clearing_table (use_case_id, event_date, stl_context_id, stl_message_id, organization,"
						+ " old_pid_segment, new_pid_segment, old_donor_pid_segment, state, selected_action, codes) values (?,?,?,?,?,?,?,?,?,?,?) returning pk"))
		{
			st.setString(1, review.optString("useCaseID", null));
			st.setTimestamp(2, review.has("eventDate") && !review.isNull("eventDate") ? new Timestamp(review.getLong("eventDate")) : null);
			String[] texts = { "stlContextID", "stlMessageID", "organization", "oldPIDSegment", "newPIDSegment", "oldDonorPIDSegment" };
			for(int i = 0; i < texts.length; i++)
				st.setString(3 + i, review.isNull(texts[i]) ? null : review.optString(texts[i], null));
			st.setShort(9, (short)review.optInt("state", 0));
			st.setShort(10, (short)review.optInt("selectedAction", -1));
			st.setString(11, review.isNull("codes") ? null : review.optJSONArray("codes").toString());
			ResultSet rs = st.executeQuery();
			rs.next();
			rsp.setContentType("text/plain");
			rsp.getWriter().print(rs.getInt(1));
		}
		catch(SQLException e)
		{
			rsp.sendError(500, e.getMessage());
		}
	}
}
