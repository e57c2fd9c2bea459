/*
 * Validates the documents of a parsed XDS message and removes each one that fails a configured
 * value check. classLoaded collects the XdsDocFilter children of the handler configuration; these
 * decide, per document, whether the checks apply at all. checkOneContainer then runs the inherited
 * documentValidators against each selected document and deletes failing ones through the parser.
 * classLoaded must run first, since the filter list is null until then.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.filter.XdsDocFilter;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.Iterator;
import java.util.List;

public final class XdsDocMetadataValidator extends XdsMetadataValidator
{

    /**
     * Filled by classLoaded; an empty list sends every document through to validation.
     */
    private List<XdsDocFilter> documentFilters = null;

    @Override
    @SuppressWarnings("unchecked")
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        documentFilters = new IteratorCOBImpl(XdsDocFilter.class, handler().getChilds()).getList();
    }

    private boolean validate(XdsSubmitRqQueryRspParser parser, STL l, boolean throwException, boolean isReg) throws SException
    {
        // Checks the parser's document container against the inherited documentValidators list.
        return checkOneContainer(parser, (XdsContainerBase) parser.getDocs(), documentValidators, l, throwException, isReg);
    }

    /**
     * Returns true when at least one object was removed. With no validators configured nothing is
     * visited and it returns false.
     */
    private boolean checkOneContainer(XdsSubmitRqQueryRspParser parser, XdsContainerBase<?> container,
                                      List<ValueValidator> tags2Validate, STL l, boolean throwException, boolean isReg) throws SException
    {
        boolean changed = false;
        if (tags2Validate.size() > 0)
        {
            if (l.shouldLog().debug())
            {
                l.debug("start to validate '" + tags2Validate.size()
                        + "' tags of object: " + SUtil.classNameFromClass(container.getClass())
                        + ", object list size: " + container.size());
            }

            final Iterator<?> it = container.iterator();

            while (it.hasNext())
            {
                final XdsObjBase obj = (XdsObjBase) it.next();
                boolean validateDoc = true;
                // Every filter is evaluated without throwing, and the loop does not stop at the
                // first miss. A single non-match is enough to skip validation of the document.
                for (XdsDocFilter vv : documentFilters)
                {
                    Object val = toXdsObject(getXdsObject(obj, vv));
                    if (!vv.validate(val, l, false))
                    {
                        validateDoc = false;
                        l.trace("no not validate this document - XdsDocFilter did not match");
                    }
                }
                if (validateDoc)
                {
                    for (ValueValidator vv : tags2Validate)
                    {
                        Object val = toXdsObject(getXdsObject(obj, vv));
                        boolean valid = false;
                        try
                        {
                            // A thrown SException is rewrapped as a registry or repository
                            // metadata error depending on isReg. The original exception is kept as
                            // the cause and its text as the message.
                            valid = vv.validate(val, l, throwException);
                        }
                        catch (SException e)
                        {
                            throw new SException(isReg
                                    ? SExceptionInfoXDS.IHE_XDSRegistryMetadataError
                                    : SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, e.toString(), l.getActIdent().toString(), e);
                        }
                        if (!valid)
                        {
                            if (l.shouldLog().debug())
                            {
                                l.debug("value '" + val + "' is not valid - remove '" + (val == null ? "null" : SUtil.classNameFromClass(val.getClass())) + "' with id: "
                                        + obj.getId() + " from xml");
                            }
                            // Removal goes through the iterator handed to the parser, so the loop
                            // can go on with the next object. The break ends checks on the removed
                            // object after its first failed validator: with validators A and B
                            // where A fails, B never runs for that object.
                            parser.remove(obj, it);
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            if (l.shouldLog().trace())
            {
                l.debug("NO configured tags to validate for object: "
                        + SUtil.classNameFromClass(container.getClass()));
            }
        }
        return changed;
    }
}
