/*
 * Holds an immutable description of one tool entry: resource ids for title, icon, category and
 * tags, a string id, optional label, subtitle and description texts, and a kind. Two constructors
 * take every value directly. The other two copy the resource ids from the ToolResources registry
 * entry for the id and leave the text fields null. kind defaults to ToolResources.modeNone unless
 * a mode is passed.
 */
package app.tools;

import com.solraNex.CalcKit.ToolResources;

import java.util.Map;
import java.util.Objects;

public class ToolInfo {
    private final Integer title;
    private final Integer category;
    private final Integer icon;
    private final String id;
    private final Integer subtitleRes;
    private final String subtitle;
    private final String description;
    private final Integer tags;
    private final String label;
    private final Integer kind;
    
    public ToolInfo(Integer subtitleRes, String id, Integer icon, Integer title, Integer category, Integer tags, String label, String subtitle, String description)
    {
        this.subtitleRes = subtitleRes;
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.category = category;
        this.tags = tags;
        this.label = label;
        this.subtitle = subtitle;
        this.description = description;
        this.kind = ToolResources.modeNone;
    }
    public ToolInfo(Integer subtitleRes, String id, Integer icon, Integer title, Integer category, Integer tags, String label, String subtitle, String description, int mode)
    {
        this.subtitleRes = subtitleRes;
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.category = category;
        this.tags = tags;
        this.label = label;
        this.subtitle = subtitle;
        this.description = description;
        this.kind = mode;
    }
    /**
     * Looks the id up in calculators, then resourceTools, and falls back to subcategories when
     * neither has it. If subcategories also lacks the id, requireNonNull throws
     * NullPointerException. A missing key yields a null field, and a non-Integer value throws
     * ClassCastException.
     */
    public ToolInfo(String id)
    {
        Map<String, Map<String, Object>> collection;
        if(ToolResources.calculators.containsKey(id))
        {
            collection = ToolResources.calculators;
        }
        else if(ToolResources.resourceTools.containsKey(id))
        {
            collection = ToolResources.resourceTools;
        }
        else
        {
            collection = ToolResources.subcategories;
        }
        Map<String, Object> map = Objects.requireNonNull(collection.get(id));
        // Entries built from the registry have no subtitle resource, label, subtitle or
        // description.
        this.subtitleRes = null;
        this.id = id;
        this.icon = (Integer)map.get("icon");
        this.title = (Integer)map.get("title");
        this.category = (Integer)map.get("category");
        this.tags = (Integer)map.get("tags");
        this.label = null;
        this.subtitle = null;
        this.description = null;
        this.kind = ToolResources.modeNone;
    }
    /**
     * Uses the same lookup and null handling as the single-argument constructor, but stores the
     * given mode as kind.
     */
    public ToolInfo(String id, int mode)
    {
        Map<String, Map<String, Object>> collection;
        if(ToolResources.calculators.containsKey(id))
        {
            collection = ToolResources.calculators;
        }
        else if(ToolResources.resourceTools.containsKey(id))
        {
            collection = ToolResources.resourceTools;
        }
        else
        {
            collection = ToolResources.subcategories;
        }
        Map<String, Object> map = Objects.requireNonNull(collection.get(id));
        
        
        this.subtitleRes = null;
        this.id = id;
        this.icon = (Integer)map.get("icon");
        this.title = (Integer)map.get("title");
        this.category = (Integer)map.get("category");
        this.tags = (Integer)map.get("tags");
        this.label = null;
        this.subtitle = null;
        this.description = null;
        this.kind = mode;
    }
    public String getSubtitle()
    {
        return subtitle;
    }
    public Integer getCategory()
    {
        return category;
    }
    public Integer getIcon()
    {
        return icon;
    }
    public String getId()
    {
        return id;
    }
    public String getDescription()
    {
        return description;
    }
    public Integer getTags()
    {
        return tags;
    }
    public String getLabel()
    {
        return label;
    }
    public Integer getTitle()
    {
        return title;
    }
    public Integer getKind()
    {
        return kind;
    }
    /**
     * isToolKind and isSectionKind test kind against modeSimple and modeAdvanced respectively.
     */
    public boolean isToolKind(){
        return kind == ToolResources.modeSimple;
    }
    public boolean isSectionKind(){
        return kind == ToolResources.modeAdvanced;
    }

}
