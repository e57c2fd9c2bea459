/*
 * Stops test identities from being mixed with real ones, using two required child code items,
 * 'hcps' and 'patients'. An id counts as a test identity when the matching child reports it
 * active. Each check first classifies both ids and traces the result. Access is then allowed
 * unless a test identity on the first side meets a real patient on the second. In that case the
 * check logs an error, then throws or returns false depending on throwError.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;

public class TestIdentities
		extends
		CI
{
	private static final long serialVersionUID = 1L;

	private CodeItem hcps 		= null;
	private CodeItem patients 	= null;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		hcps = getCINotNull("hcps");
		patients = getCINotNull("patients");
	}

	/**
	 * Config access failures are rethrown as SException with UnableToAccessConfigEntry, keeping
	 * the original exception as the cause.
	 */
	public boolean isTestHCP(String oid) throws SException
	{
		try
		{
			return hcps.ciActive(oid);
		}
		catch (CodeSystemException e)
		{
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, e.getMessage(), e);
		}
	}

	public boolean isTestPatient(String pid) throws SException
	{
		try
		{
			return patients.ciActive(pid);
		}
		catch (CodeSystemException e)
		{
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, e.getMessage(), e);
		}
	}

	/** check that test HCPs can only access test patients */
	public boolean checkTestHcpAccessTestPatient(String hcpOid, String pid, STL stl,
			boolean throwError) throws SException
	{
		boolean testHcp = isTestHCP(hcpOid);
		boolean testPatient = isTestPatient(pid);

		// The trace flag is read once, so trace messages are only built when trace logging is on;
		// the error below is logged regardless.
		boolean trace = stl.shouldLog().trace();
		if (trace)
			stl.trace("TestIdentities.checkTestHcpAccessTestPatient hcpOid :" + hcpOid
					+ " is isTestHCP :" + testHcp + ", pid :" + pid + ", isTestPatient :"
					+ testPatient);

		// Outcomes: a test patient returns true whatever the HCP is. A test HCP with a real
		// patient is the only failing case. A real HCP with a real patient returns true. Example:
		// test HCP 'h1' reading real patient 'p9' logs an error and throws when throwError is
		// true.
		if (testHcp || testPatient == true)
		{
			if (testPatient)
			{
				if (trace)
					stl.trace(
							"TestIdentities.checkTestHcpAccessTestPatient isTestPatient == true - all can access test patients");
				return true;
			}
			else
			{
				stl.error("TestIdentities.checkTestHcpAccessTestPatient testHCP :" + hcpOid
						+ " is accessing a real patient");

				if (throwError)
				{
					throw new SException(SExceptionInfo.TestHcpAccessingRealPatient,
							"testHCP :" + hcpOid + " is accessing a real patient",
							buildCfgHierarchyInfo());
				}
				else
					return false;
			}

		}
		else
		{
			if (trace)
				stl.trace("TestIdentities.checkTestHcpAccessTestPatient real HCP :"
						+ hcpOid + " is accessing real PATIENT :" + pid);
			return true;
		}

	}
	
	/** check that a test patient is only mandate of test patients */
	public boolean checkTestPatientMandateOfTestPatient(String pidMandate, String pidPatient, STL stl,
			boolean throwError) throws SException
	{
		boolean testMandate = isTestPatient(pidMandate);
		boolean testPatient = isTestPatient(pidPatient);

		boolean trace = stl.shouldLog().trace();
		if (trace)
			stl.trace("TestIdentities.checkTestPatientMandateOfTestPatient MandatePID :" + pidMandate
					+ " is realPateint :" + testMandate + ", Patient :" + pidPatient + ", isTestPatient :"
					+ testPatient);

		// Same outcomes with the mandate in the HCP role: only a test mandate of a real patient
		// fails.
		if (testMandate || testPatient)
		{
			if (testPatient)
			{
				if (trace)
					stl.trace(
							"TestIdentities.checkTestPatientMandateOfTestPatient isTestPatient == true - all can access test patients");
				return true;
			}
			else
			{
				stl.error("TestIdentities.checkTestPatientMandateOfTestPatient test Patient :" + pidMandate
						+ " is mandate of a real patient");

				if (throwError)
				{
					throw new SException(SExceptionInfo.TestPatientMandateOfRealPatient,
							"testHCP :" + pidMandate + " is mandate of a real patient",
							buildCfgHierarchyInfo());
				}
				else
					return false;
			}

		}
		else
		{
			if (trace)
				stl.trace("TestIdentities.checkTestPatientMandateOfTestPatient real Patient :" + pidMandate
						+ " is mandate of real PATIENT :" + pidPatient);
			return true;
		}

	}

}
