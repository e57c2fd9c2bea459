package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The use cases of the MPI synchronisation (NZ-0 to NZ-12) recorded in the clearing table: each says whether its
 * forward-queue entries may be processed automatically (else they are queued for a review) and whether the merge is
 * forwarded to the XDS and KBS services. _FE marks a failed forward to the MPI, _RE the removal of a community id, _ME a
 * mismatch of the merged community ids.
 */
public class SExceptionInfoMPISync extends SExceptionInfo
{

	//@formatter:off
	public static final SExceptionInfoMPISync  NZ_0 	= new SExceptionInfoMPISync(STLLevel.WARN,"Remote Patient without Global Patient Id","NZ-0",true,false,false);
	public static final SExceptionInfoMPISync  NZ_1 	= new SExceptionInfoMPISync(STLLevel.WARN,"No MPI Patient for the SSN","NZ-1",true,false,false);
	public static final SExceptionInfoMPISync  NZ_2 	= new SExceptionInfoMPISync(STLLevel.WARN,"Patient Insert in the MPI failed","NZ-2",true,false,false);
	public static final SExceptionInfoMPISync  NZ_3 	= new SExceptionInfoMPISync(STLLevel.WARN,"Community Id without SSN removed","NZ-3",false,true,true);
	public static final SExceptionInfoMPISync  NZ_3_RE 	= new SExceptionInfoMPISync(STLLevel.WARN,"Community Id without SSN removed from the MPI","NZ-3-RE",false,false,false);
	public static final SExceptionInfoMPISync  NZ_4 	= new SExceptionInfoMPISync(STLLevel.WARN,"Community Id without MPI Patient removed","NZ-4",false,true,true);
	public static final SExceptionInfoMPISync  NZ_4_RE 	= new SExceptionInfoMPISync(STLLevel.WARN,"Community Id without MPI Patient removed from the MPI","NZ-4-RE",false,false,false);
	public static final SExceptionInfoMPISync  NZ_5 	= new SExceptionInfoMPISync(STLLevel.WARN,"Patient Update in the MPI failed","NZ-5",true,false,false);
	public static final SExceptionInfoMPISync  NZ_6 	= new SExceptionInfoMPISync(STLLevel.WARN,"Identifier Of Interest changed","NZ-6",false,true,true);
	public static final SExceptionInfoMPISync  NZ_6_FE 	= new SExceptionInfoMPISync(STLLevel.WARN,"Update after a changed Identifier Of Interest failed","NZ-6-FE",true,false,false);
	public static final SExceptionInfoMPISync  NZ_7 	= new SExceptionInfoMPISync(STLLevel.WARN,"Merge Survivor not in the local PIX","NZ-7",false,true,true);
	public static final SExceptionInfoMPISync  NZ_7_RE 	= new SExceptionInfoMPISync(STLLevel.WARN,"Donor Community Id of a Merge without Survivor removed from the MPI","NZ-7-RE",false,false,false);
	public static final SExceptionInfoMPISync  NZ_10 	= new SExceptionInfoMPISync(STLLevel.INFO,"Local Merge with equal Community Ids","NZ-10",true,true,true);
	public static final SExceptionInfoMPISync  NZ_11 	= new SExceptionInfoMPISync(STLLevel.INFO,"Merge Survivor forwarded with the Donor Community Id","NZ-11",true,true,true);
	public static final SExceptionInfoMPISync  NZ_11_FE = new SExceptionInfoMPISync(STLLevel.WARN,"Forward of the Merge Survivor failed","NZ-11-FE",true,false,false);
	public static final SExceptionInfoMPISync  NZ_11_ME = new SExceptionInfoMPISync(STLLevel.WARN,"Donor Community Id does not match the Survivor","NZ-11-ME",false,true,true);
	public static final SExceptionInfoMPISync  NZ_11_RE = new SExceptionInfoMPISync(STLLevel.WARN,"Mismatching Donor Community Id removed from the MPI","NZ-11-RE",false,false,false);
	public static final SExceptionInfoMPISync  NZ_12 	= new SExceptionInfoMPISync(STLLevel.WARN,"Local Merge with different Community Ids","NZ-12",false,true,true);
	public static final SExceptionInfoMPISync  NZ_12_RE = new SExceptionInfoMPISync(STLLevel.WARN,"Donor Community Id of a Merge removed from the MPI","NZ-12-RE",false,false,false);
	//@formatter:on

	private final boolean automaticQueueProcessing;
	private final boolean xdsEnabled;
	private final boolean kbsEnabled;

	protected SExceptionInfoMPISync(STLLevel level, String text, String code, boolean automaticQueueProcessing, boolean xdsEnabled, boolean kbsEnabled)
	{
		// the use-case codes stand without prefix: the clearing table and the state mapping key on NZ-n
		super(level, text, null, code, SExceptionInfo.ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);
		this.automaticQueueProcessing = automaticQueueProcessing;
		this.xdsEnabled = xdsEnabled;
		this.kbsEnabled = kbsEnabled;
	}

	public boolean automaticQueueProcessing()
	{
		return automaticQueueProcessing;
	}

	public boolean xdsEnabled()
	{
		return xdsEnabled;
	}

	public boolean kbsEnabled()
	{
		return kbsEnabled;
	}
}
