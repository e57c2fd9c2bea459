/*
 * Computes the validity window (created, expires) of a SAML 2 assertion from optional suggested
 * times and checks it against limits read from configuration. afterInitCS converts the configured
 * durations to milliseconds. calculateLifeTime then takes one UTC "now" and passes it first to
 * handleCreated and then to handleExpires, so both checks use the same instant. The created time
 * chosen first is the base for the expiry checks and for the default expiry. A rejected suggestion
 * ends in an InternalExternalException carrying WST_InvalidTimeRange.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AssertionLifeTimeCalculator extends SusiResourceImpl
{
  // ------------------------------------------------------------
  // Member
  // ------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  /**
   * the maximum validity span of a valid saml2 assertion in millis
   */
  private long maxLifeTime = -1;

  /**
   * the max timedrift in millis for a suggested created attribute which lies in the past
   */
  private long maxCreatedPastDrift = 0;

  /**
   * the max timedrift in millis for a suggested created attribute which lies in the future
   */
  private long maxCreatedFutureDrift = 0;

  /**
   * should an ex thrown if a suggested expires exceeds the maxLifTime or should ignored and use the maxLifTime??
   */
  private boolean ignoreMaxLifTimeExceeded = false;

  // ------------------------------------------------------------
  // CodeObject implementatios
  // ------------------------------------------------------------


  @Override
  public void afterInitCS() throws CodeSystemException
  {
  super.afterInitCS();
  try
    {
    // Mandatory attribute; a value that cannot be converted is rethrown as a CodeSystemException
    // that includes the configuration hierarchy, so initialization fails instead of keeping the
    // initial -1.
    this.maxLifeTime = SUtil.toMillis(getAttrValNotNull("maxLifeTime"));
    }
  catch (Exception e)
    {
    throw new CodeSystemException("Unable to convert maxLifeTime '"+getAttrValNotNull("maxLifeTime")+"' to millis in :"+buildCfgHierarchyInfo(),e);
    }

  try
    {
    // Optional with a default of "0.millis": no past offset is then tolerated, and a suggested
    // created even 1 ms before now is rejected.
    this.maxCreatedPastDrift = SUtil.toMillis(getAttrVal("maxCreatedPastDrift","0.millis"));
    }
  catch (Exception e)
    {
    throw new CodeSystemException("Unable to convert maxCreatedPastDrift '"+getAttrValNotNull("maxCreatedPastDrift")+"' to millis in :"+buildCfgHierarchyInfo(),e);
    }

  try
    {
    // Same 0 default as above; with both drifts at 0, only a suggested created exactly equal to
    // now is accepted.
    this.maxCreatedFutureDrift = SUtil.toMillis(getAttrVal("maxCreatedFutureDrift","0.millis"));
    }
  catch (Exception e)
    {
    throw new CodeSystemException("Unable to convert maxCreatedFutureDrift '"+getAttrValNotNull("maxCreatedFutureDrift")+"' to millis in :"+buildCfgHierarchyInfo(),e);
    }

  // When true, an over-long suggested lifetime is cut to created + maxLifeTime in handleExpires
  // instead of being rejected; defaults to false.
  this.ignoreMaxLifTimeExceeded = getAttrValBool("ignoreMaxLifTimeExceeded", false);
  }

  // ------------------------------------------------------------
  // Attributs access
  // ------------------------------------------------------------

  /**
   * the maximum validity span of a valid saml2 assertion in millis
   */
  public long maxLifeTime()
  {
  return this.maxLifeTime;
  }

  /**
   * the max timedrift in millis for a suggested created attribute which lies in the past
   */
  public long maxCreatedPastDrift()
  {
  return this.maxCreatedPastDrift;
  }

  /**
   * the max timedrift in millis for a suggested created attribute which lies in the future
   */
  public long maxCreatedFutureDrift()
  {
  return this.maxCreatedFutureDrift;
  }

  /**
   * should an ex thrown if a suggested expires exceeds the maxLifTime or should ignored and use the maxLifTime??
   */
  public boolean ignoreMaxLifTimeExceeded()
  {
  return ignoreMaxLifTimeExceeded;
  }


  // ------------------------------------------------------------
  // Core Functionality
  // ------------------------------------------------------------

  public CalucaltedAssertionLiftime calculateLifeTime(DateTime suggestedCreated, DateTime suggestedExpires, STL stl) throws SException
  {
  if (stl.shouldLog().trace())
    {
    stl.trace("AssertionLifeTimeCalculator - with config :"+getAttributes());
    }
  if (stl.shouldLog().debug())
    {
    stl.debug("AssertionLifeTimeCalculator - suggestedCreated '"+suggestedCreated+"', suggestedExpires '"+suggestedExpires+"'");
    }

  // One UTC instant is taken here and shared by both handlers, so the created and the expires
  // checks compare against the same clock value.
  DateTime now = new DateTime().toDateTime(DateTimeZone.UTC);

  DateTime created = handleCreated(suggestedCreated, now, stl);

  // Order matters: the lifetime is measured from the created value returned above, not from the
  // raw suggestion.
  DateTime expires = handleExpires(created, suggestedExpires, now, stl);

  if (stl.shouldLog().debug())
    {
    stl.debug("AssertionLifeTimeCalculator - the assertion will be valid from '"+created+"' TO '"+expires+"'");
    }
  return new CalucaltedAssertionLiftime(created, expires);
  }

  /**
   * Returns now for a null suggestion. Otherwise it returns the suggestion unchanged if it lies
   * within [now - maxCreatedPastDrift, now + maxCreatedFutureDrift], inclusive at both ends.
   * Example: with a future drift of 5000, a suggestion of now + 6000 gives futureTime 6000 > 5000
   * and throws, while now + 5000 passes.
   */
  private DateTime handleCreated(DateTime suggestedCreated, DateTime now, STL stl) throws SException
  {
  if (suggestedCreated == null)
    {
    if (stl.shouldLog().debug())
      {
      stl.debug("AssertionLifeTimeCalculator - received NULL suggestedCreation - use NOW ("+now+") as created DateTime");
      }
    return now;
    }
  // check future drift
  long futureTime = suggestedCreated.getMillis() - now.getMillis();
  // For a suggestion in the past futureTime is negative, so only the past-drift test below can
  // reject it, and the reverse holds for the future.
  if (futureTime > maxCreatedFutureDrift())
    {
    throw new InternalExternalException(new SException(SExceptionInfoSTS.SuggestedCreatedTimeIsOutsideOfFutureTimeDrift, "maxCreatedFutureDirft :"+maxCreatedFutureDrift()+".millis NOW: "+now+", suggestedCreated :"+suggestedCreated, buildCfgHierarchyInfo()),SExceptionInfoWST.WST_InvalidTimeRange);
    }
  // check past drift
  long pastTime = now.getMillis() - suggestedCreated.getMillis();
  if (pastTime > maxCreatedPastDrift())
    {
    throw new InternalExternalException(new SException(SExceptionInfoSTS.SuggestedCreatedTimeIsOutsideOfPastTimeDrift, "maxCreatedPastDirft :"+maxCreatedPastDrift()+".millis NOW: "+now+", suggestedCreated :"+suggestedCreated, buildCfgHierarchyInfo()),SExceptionInfoWST.WST_InvalidTimeRange);
    }
  if (stl.shouldLog().debug())
    {
    stl.debug("The received suggestedCreated '"+suggestedCreated+"' is valid. It is '"+futureTime+".millis' in the future and '"+pastTime+".millis' in the past - allowedFutureDrift '"+maxCreatedFutureDrift()+"', allowedPastDrift '"+maxCreatedPastDrift()+"'");
    }
  return suggestedCreated;
  }

  /**
   * The created parameter is the already validated created time. A null suggestion yields created
   * + maxLifeTime without further checks. Otherwise the suggestion must be after now, after
   * created, and at most maxLifeTime after created.
   */
  private DateTime handleExpires(DateTime suggestedCreated, DateTime suggestedExpires, DateTime now, STL stl) throws SException
  {
  if (suggestedExpires == null)
    {
    DateTime expires = suggestedCreated.plus(maxLifeTime()); // created +  maxLifeTime
    if (stl.shouldLog().debug())
      {
      stl.debug("AssertionLifeTimeCalculator - received NULL suggestedExpires - use NOW + MaxLifeTime ("+expires+") as expires DateTime");
      }
    return expires;
    }

  // Tested before the created comparison, so an expiry that is both before now and before created
  // is reported as SuggestedExpiresIsSmallerNow.
  if (suggestedExpires.getMillis() <= now.getMillis())
    {
    throw new InternalExternalException(new SException(SExceptionInfoSTS.SuggestedExpiresIsSmallerNow, "NOW: "+now+", suggestedExpires :"+suggestedExpires, buildCfgHierarchyInfo()),SExceptionInfoWST.WST_InvalidTimeRange);
    }

  if (suggestedExpires.getMillis() <= suggestedCreated.getMillis())
    {
    throw new InternalExternalException(new SException(SExceptionInfoSTS.SuggestedExpiresIsSmallerCreated, "suggestedCreated: "+suggestedCreated+", suggestedExpires:"+suggestedExpires, buildCfgHierarchyInfo()),SExceptionInfoWST.WST_InvalidTimeRange);
    }

  long suggestedLifeTime = suggestedExpires.getMillis() - suggestedCreated.getMillis();
  // Example: maxLifeTime 3600000, created = now, suggested expires now + 4000000 gives 4000000 >
  // 3600000. With the flag set, expires becomes created + 3600000; otherwise the call throws. A
  // lifetime exactly equal to maxLifeTime is accepted.
  if (suggestedLifeTime > maxLifeTime())
    {
    // Written at notice level without a shouldLog check, before the branch, so it appears both
    // when the lifetime is cut and when it is rejected.
    stl.notice("AssertionLifeTimeCalculator - suggestedLifeTime '"+suggestedLifeTime+".millis' exceeds MaxLifeTime '"+maxLifeTime()+".millis' use configured maxLifeTime");
    if (ignoreMaxLifTimeExceeded())
      {
      DateTime expires = suggestedCreated.plus(maxLifeTime()); // created + maxLifTime
      stl.debug("AssertionLifeTimeCalculator - ignoreMaxLifTimeExceeded is true - use created + maxLifeTime ("+expires+")");
      return expires;
      }
    else
      {
      throw new InternalExternalException(new SException(SExceptionInfoSTS.MaxAllowedLifeTimeExceeded, "suggestedCreated: "+suggestedCreated+", suggestedExpires:"+suggestedExpires+", maxLifeTime :"+maxLifeTime()+".millis", buildCfgHierarchyInfo()),SExceptionInfoWST.WST_InvalidTimeRange);
      }
    }
  // suggestedExpires has a valid timespan
  return suggestedExpires;
  }

  // ------------------------------------------------------------
  // Nested classes
  // ------------------------------------------------------------

  public static final class CalucaltedAssertionLiftime
  {
    private DateTime created;
    private DateTime expires;

    /**
     * Instances come only from the enclosing calculator; both times are stored as given and have
     * no setters.
     */
    private CalucaltedAssertionLiftime(DateTime created, DateTime expires)
    {
    super();
    this.created = created;
    this.expires = expires;
    }

    public DateTime created()
    {
    return created;
    }

    public DateTime expires()
    {
    return expires;
    }

  }


}
