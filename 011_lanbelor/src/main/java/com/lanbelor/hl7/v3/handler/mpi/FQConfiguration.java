package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.melvitro.dto.susi.DtoDSService;

import java.util.List;

/**
 * The forward queue of the MPI integration: the DataSource its rows are written to, whether the writes run in one
 * transaction, and the value resolvers that fill the forward row and its properties.
 */
public class FQConfiguration
{
	private final DtoDSService dataSource;
	private final boolean useTransaction;
	private final List<ValueResolverBase> dtoValueResolver;
	private final List<ValueResolverBase> dtoPropsValueResolver;

	public FQConfiguration(DtoDSService dataSource, boolean useTransaction, List<ValueResolverBase> dtoValueResolver, List<ValueResolverBase> dtoPropsValueResolver)
	{
		this.dataSource = dataSource;
		this.useTransaction = useTransaction;
		this.dtoValueResolver = dtoValueResolver;
		this.dtoPropsValueResolver = dtoPropsValueResolver;
	}

	public DtoDSService getDataSource()
	{
		return dataSource;
	}

	public boolean isUseTransaction()
	{
		return useTransaction;
	}

	public List<ValueResolverBase> getDtoValueResolver()
	{
		return dtoValueResolver;
	}

	public List<ValueResolverBase> getDtoPropsValueResolver()
	{
		return dtoPropsValueResolver;
	}
}
