/*
 * Holds a push action that Jackson reads from or writes to JSON under the keys type and myTag.
 * Unknown JSON properties are ignored, and the no-argument constructor plus the setters let
 * Jackson fill the fields.
 */
package at.dalmetix.runtime.notification;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFPushAction
{
    @JsonProperty("type")
    private String mType;

    @JsonProperty( "myTag" )
    private String mMyTag;


    public CFPushAction()
    {
        super();
    }

    public CFPushAction( String type, String myTag )
    {
        super();
        mType = type;
        mMyTag = myTag;
    }


    public String getType()
    {
        return mType;
    }

    public void setType( String type )
    {
        this.mType = type;
    }

    public String getMyTag()
    {
        return mMyTag;
    }

    public void setMyTag( String myTag )
    {
        this.mMyTag = myTag;
    }

}
