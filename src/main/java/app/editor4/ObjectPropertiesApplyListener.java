/*
 * Applies the object-properties dialog to one map object. Each text field is parsed, with an empty
 * field becoming -1 and being left out, and the results go into the object's ArrayMap. Entered
 * positions are measured from the map's top and are converted to the editor's y-up coordinates
 * using the editor bounds. When the position and size are all non-negative, the object's own shape
 * is moved or resized inside a block synchronised on owner.lock, and the final x and y are stored.
 * The dialog is then hidden and removed, and its open flag is cleared.
 */
package app.editor4;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import app.objects.CircleObject;
import app.objects.EllipseObject;
import app.objects.PolygonObject;
import app.objects.PolylineObject;
import app.objects.RectangleObject;
import app.objects.TileObject;
import app.editor.MapState;
import app.bytes.AppSettings;
import app.bytes.MapUtil;

public final class ObjectPropertiesApplyListener extends ClickListener {

    public final MapDialogs owner;
    public final ArrayMap properties;
    public final MapObject mapObject;
    public final TextField idField;
    public final TextField xField;
    public final TextField yField;
    public final TextField widthField;
    public final TextField heightField;
    public final TextField nameField;
    public final TextField typeField;
    public final TextField rotationField;
    public final Dialog dialog;

    public ObjectPropertiesApplyListener(
            MapDialogs owner,
            TextField idField,
            TextField xField,
            TextField yField,
            TextField widthField,
            TextField heightField,
            TextField nameField,
            TextField typeField,
            TextField rotationField,
            ArrayMap properties,
            MapObject object,
            Dialog dialog
    ) {
        super();
        this.owner = owner;
        this.idField = idField;
        this.xField = xField;
        this.yField = yField;
        this.widthField = widthField;
        this.heightField = heightField;
        this.nameField = nameField;
        this.typeField = typeField;
        this.rotationField = rotationField;
        this.properties = properties;
        this.mapObject = object;
        this.dialog = dialog;
    }

    @Override
    public final void clicked(InputEvent event, float eventX, float eventY) {

        MapDialogs owner = this.owner;
        TextField idField = this.idField;
        TextField rotationField = this.rotationField;
        TextField xField = this.xField;
        TextField yField = this.yField;
        TextField widthField = this.widthField;
        TextField heightField = this.heightField;
        TextField nameField = this.nameField;
        TextField typeField = this.typeField;
        MapObject mapObject = this.mapObject;
        ArrayMap properties = this.properties;

        final String idString = idField.getText();
        final String xString  = xField.getText();
        final String yString  = yField.getText();
        final String hString  = heightField.getText();
        final String wString  = widthField.getText();
        final String nString  = nameField.getText();
        final String tString  = typeField.getText();
        final String rString  = rotationField.getText();


        // An empty field becomes -1, the marker for "not entered" that is checked below; text that
        // does not parse makes valueOf throw NumberFormatException before any property is written.
        final int id = !idString.equals("") ? Integer.valueOf(idString) : -1;
        final float x = xString.equals("") ? -1f : Float.valueOf(xString);
        final float y = yString.equals("") ? -1f : Float.valueOf(yString);
        final float h = hString.equals("") ? -1f : Float.valueOf(hString);
        final float w = wString.equals("") ? -1f : Float.valueOf(wString);
        // classifyValue decides how the rotation text is parsed: a result of 0 gives an Integer, 1
        // gives a Float, and any other result leaves rotation unset.
        final int rotationType = !rString.equals("") ? MapUtil.classifyValue(rString) : -1;

        Number objRotation = null;

        if (rotationType != -1) {
            switch (rotationType) {
                case 0 :
                    objRotation = Integer.valueOf(rString);
                    break;
                case 1 :
                    objRotation = Float.valueOf(rString);
                    break;
            }
        }

        if (id != -1)
        properties.put("id", id);

        float objX = -1f;
        float objY = -1f;

        // Width and height are stored only as a pair; entering just one of them leaves both
        // unchanged.
        if (w != -1f && h != -1f) {
            properties.put("width",w);
            properties.put("height",h);
        }

        // Example: with bounds.x 5 and bounds.height 320, entering x 10 and y 20 gives objX 15 and
        // objY 300 for a rectangle, tile, circle, polygon or polyline.
        if (x != -1f && y != -1f) {
            final float offsetX = MapState.instance.editor.bounds.x;
            final float offsetY = MapState.instance.editor.bounds.height;

            objX = offsetX + x;

            final MapObject object = this.mapObject;

            // the entered y is measured from the top of the map
            if (object instanceof RectangleObject || object instanceof TileObject || object instanceof CircleObject) {
                objY = offsetY - y;
            } else if (object instanceof EllipseObject) {
                // An ellipse also subtracts its height, so y 20 and h 16 with height 320 give objY
                // 284; with h left empty it is -1 and objY becomes 301.
                objY = offsetY - (y + h);
            } else if (object instanceof PolygonObject || object instanceof PolylineObject) {
                objY = offsetY - y;
            } else {
                // Any other object type keeps the entered y unconverted.
                objY = y;
            }
        }

        // Name and type are always written, as empty strings if the fields are blank.
        properties.put("name",nString);
        properties.put("type",tString);

        if (objRotation != null) {
            if (objRotation instanceof Integer || objRotation instanceof Float) {
                properties.put("rotation",objRotation);
            }
        }

        synchronized (owner.lock) {

            // Position and size must all be present and non-negative; an empty width or height
            // (-1), or a position that lands below zero, skips every geometry change and the x and
            // y properties.
            if (objX >= 0 && objY >= 0 && w >= 0 && h >= 0) {

                final MapObject object = this.mapObject;

                if (object instanceof RectangleObject) {
                    final RectangleObject rect = (RectangleObject)object;
                    // Rectangle.set takes the lower-left corner, so the height is subtracted: objY
                    // 300 and h 16 place the rectangle at y 284.
                    objY -= h;
                    rect.getRectangle().set(objX, objY, w, h);
                } else if (object instanceof CircleObject) {
                    CircleObject circle = (CircleObject)object;
                    // The radius is half the larger side, so w 20 and h 30 give 15.
                    circle.getCircle().set(objX, objY , Math.max(w,h) / 2);
                } else if (object instanceof EllipseObject) {
                    EllipseObject ellipse = (EllipseObject)object;
                    ellipse.getEllipse().set(objX, objY, w, h);
                } else if (object instanceof PolygonObject) {
                    PolygonObject polyObj = (PolygonObject)object;
                    Polygon polygon = polyObj.getPolygon();
                    polygon.setPosition(objX,objY);
                    // Polygons and polylines are only moved, not reshaped; their size instead sets
                    // the radius of the editor's shared hit circle.
                    MapState.instance.editor.hitCircle.setRadius(Math.max(w,h)/2f);
                } else if (object instanceof PolylineObject) {
                    PolylineObject polyObj = (PolylineObject) object;
                    Polyline polygon = polyObj.getPolyline();
                    polygon.setPosition(objX, objY);
                    MapState.instance.editor.hitCircle.setRadius(Math.max(w, h) / 2f);
                } else if (object instanceof TileObject) {
                    TextureMapObject t = (TileObject) object;

                    t.setX(objX);
                    t.setY(objY);

                    TextureRegion region = t.getTextureRegion();
                    int width = region.getRegionWidth();
                    int height = region.getRegionHeight();

                    // The scales stretch the texture region to the entered size: a region 32
                    // pixels wide with w 64 gets scaleX 2.
                    float scaleX = w / width;

                    float scaleY = h / height;

                    t.setScaleX(scaleX);

                    t.setScaleY(scaleY);

                }
                // For a rectangle the stored y is the lower edge after the height was subtracted,
                // not the value converted earlier.
                properties.put("x",objX);
                properties.put("y",objY);
            }
        }


        final Dialog dialog = this.dialog;

        dialog.hide();
        dialog.clear();
        dialog.remove();
        AppSettings.instance.objectDialogOpen = false;
    }
}
