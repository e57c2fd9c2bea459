/*
 * Serves an already-fetched page of FHIR resources to the HAPI server as a bundle provider. The
 * caller supplies the total count and the current page offset and size as strings. The resource
 * list is copied at construction and returned whole, whatever range is requested.
 */
package com.lanbelor.susi.http.hapi.provider;

import ca.uhn.fhir.model.primitive.InstantDt;
import ca.uhn.fhir.rest.api.server.IBundleProvider;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.instance.model.api.IPrimitiveType;

public class SpiritBundleProvider implements IBundleProvider {

	private final List<IBaseResource> myResources = new ArrayList<>();
	/**
	 * Total reported by size(). Without a total string it falls back to the number of resources
	 * held: 10 resources and a null total give 10, while "57" gives 57. A non-numeric string makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private Integer myTotalSize = 0;
	/**
	 * Both stay null unless given, and the page offset and size getters return them as they are.
	 */
	private Integer currentOffset = null;
	private Integer currentSize = null;

	public SpiritBundleProvider(List<IBaseResource> theResourceList, String totalSize) {
		myResources.addAll(theResourceList);
		if (totalSize != null) {
			myTotalSize = Integer.parseInt(totalSize);
		} else {
			myTotalSize = theResourceList.size();
		}
	}

	public SpiritBundleProvider(List<IBaseResource> theResourceList, String totalSize,
	                            String offset, String currentSize) {
		myResources.addAll(theResourceList);
		if (totalSize != null) {
			myTotalSize = Integer.parseInt(totalSize);
		} else {
			myTotalSize = theResourceList.size();
		}
		if (offset != null) {
			currentOffset = Integer.parseInt(offset);
		}
		if (currentSize != null) {
			this.currentSize = Integer.parseInt(currentSize);
		}
	}

	@Override
	public IPrimitiveType<Date> getPublished() {
		return new InstantDt();
	}

	@Nonnull
	@Override
	public List<IBaseResource> getResources(int theFromIndex, int theToIndex) {
		// The index arguments are ignored, and the whole held page is returned.
		return myResources;
	}

	@Nullable
	@Override
	public String getUuid() {
		// A new random value is generated on every call, so the id differs each time it is read.
		return UUID.randomUUID().toString();
	}

	@Override
	public Integer preferredPageSize() {
		return 10;
	}

	@Nullable
	@Override
	public Integer size() {
		return myTotalSize;
	}

	@Override
	public Integer getCurrentPageOffset() {
		return currentOffset;
	}

	@Override
	public Integer getCurrentPageSize() {
		return currentSize;
	}

}
