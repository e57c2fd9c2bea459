package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.interfaces.Acknowledgement;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Reads the acknowledgements of a response: success is an acknowledgement typed AA (application accept) or CA (commit
 * accept); a response without acknowledgement is no success.
 */
public class AcknowledgementExtractor
{
	public static boolean isSuccess(List<? extends Acknowledgement> acks)
	{
		return acks != null && !acks.isEmpty() && acks.stream().allMatch(a -> a.getTypeCode() != null
				&& (AcknowledgementType.AA.value().equals(a.getTypeCode().getCode()) || AcknowledgementType.CA.value().equals(a.getTypeCode().getCode())));
	}

	public static boolean isSuccess(ResponseMessage rsp)
	{
		return rsp != null && isSuccess(rsp.getAcknowledgement());
	}

	/** the details of the acknowledgements of this type (null: any) with this detail type (null: any) */
	public static List<AcknowledgementDetail> extractAcknowledgementDetails(List<? extends Acknowledgement> acks, AcknowledgementType type,
			AcknowledgementDetailType detailType)
	{
		List<AcknowledgementDetail> ret = new ArrayList<>();
		if(acks != null)
			for(Acknowledgement a : acks)
				if(type == null || (a.getTypeCode() != null && type.value().equals(a.getTypeCode().getCode())))
					for(AcknowledgementDetail d : a.getAcknowledgementDetail())
						if(detailType == null || detailType.equals(d.getTypeCode()))
							ret.add(d);
		return ret;
	}

	public static List<AcknowledgementDetail> extractAcknowledgementDetails(ResponseMessage rsp, AcknowledgementType type, AcknowledgementDetailType detailType)
	{
		return extractAcknowledgementDetails(rsp == null ? null : rsp.getAcknowledgement(), type, detailType);
	}

	public static List<CD> extractAcknowledgementDetailCodes(ResponseMessage rsp, AcknowledgementType type, AcknowledgementDetailType detailType)
	{
		return extractAcknowledgementDetails(rsp, type, detailType).stream().map(AcknowledgementDetail::getCode).filter(c -> c != null)
				.collect(Collectors.toList());
	}

	/** "code: text" of each detail, one a line; or the acknowledgement type when there is no detail */
	public static String extractErrorDetails(ResponseMessage rsp)
	{
		if(rsp == null)
			return "no response";
		StringBuilder sb = new StringBuilder();
		for(AcknowledgementDetail d : extractAcknowledgementDetails(rsp, null, null))
			sb.append(sb.length() > 0 ? "\n" : "").append(d.getCode() == null ? "" : d.getCode().getCode()).append(": ")
					.append(d.getText() == null ? "" : MessageExtractor.text(d.getText()));
		if(sb.length() == 0)
			rsp.getAcknowledgement().forEach(a -> sb.append(a.getTypeCode() == null ? "" : a.getTypeCode().getCode()));
		return sb.toString();
	}
}
