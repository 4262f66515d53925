/*
 * Supplies place suggestions to an auto-complete field, either from a web service or, when
 * isConnected is not 1, from the local city database. getFilter builds a Filter whose
 * performFiltering runs the lookup for the typed text and packs names and ids into one array.
 * publishResults stores them in itemList and itemIdList, which getCount, getItem and getItemId
 * then read by position. Online lookups go through autoComplete, which posts a JSON body from
 * buildJSONRequestForAutocomplete, narrowed by idVille and idType when they are set, and parses
 * the reply.
 */
package com.privifen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.privifen.dao.VilleDataSource;
import com.privifen.pojo.Ville;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Class AutoCompleteAdapter 
 * Adapter qui s'occupe de la requete de selectiond es lieux par autocompletion.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private ArrayList<String> itemList;
	private ArrayList<Integer> itemIdList;
	private String url;
	/**
	 * Any value other than 1 routes filtering to the local database instead of the web service;
	 * the three-argument constructor sets 1.
	 */
	private int isConnected; // 0 : offLine -- 1 : online
	private VilleDataSource villeDataSource;
	private Context context;
	/**
	 * Kept as given to the constructor; the offline branch only runs when it is a VilleDataSource,
	 * otherwise no names are produced.
	 */
	private Object dataSource;

	/**
	 * Sent as "ville" in the request only when positive, so 0 means no city filter.
	 */
	private long idVille = 0;

	/**
	 * Sent as "type" only when positive; 0 leaves the type out of the request.
	 */
	private long idType = 0;

	/**
	 * Constructeur.
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param uri
	 *            : url du webService
	 */
	public AutoCompleteAdapter(Context context, int textViewResourceId, String uri) {
		// This constructor leaves context and dataSource null and sets isConnected to 1, so the
		// offline branch is never taken.
		super(context, textViewResourceId);
		this.url = uri;
		this.isConnected = 1;
	}
	/**
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param uri
	 * @param isConnected
	 * @param dataSource
	 */
	public AutoCompleteAdapter(Context context, int textViewResourceId, String uri, int isConnected, Object dataSource) {
		super(context, textViewResourceId);
		this.url = uri;
		this.isConnected = isConnected;
		this.dataSource = dataSource;
		this.context = context;
		if (dataSource instanceof VilleDataSource)
			this.villeDataSource = (VilleDataSource) dataSource;
	}

	/**
	 * @param idVille
	 */
	public void setIdVille(long idVille) {
		this.idVille = idVille;
	}

	/**
	 * @param idType
	 */
	public void setIdType(long idType) {
		this.idType = idType;
	}

	@Override
	public int getCount() {
		return itemList != null ? itemList.size() : 0;
	}

	@Override
	public String getItem(int index) {
		return itemList != null ? itemList.get(index) : null;
	}

	/**
	 * Retourn l'id du lieu courant.
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		// Index i of itemIdList belongs to index i of itemList; both are replaced together in
		// publishResults.
		return itemIdList != null ? itemIdList.get(position) : 0;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// An empty constraint leaves values null and count 0, so publishResults keeps the
				// old lists and only invalidates the view.
				if (!TextUtils.isEmpty(constraint)) {
					ArrayList<String> noms = null;
					ArrayList<Integer> ids = new ArrayList<Integer>();
					if (isConnected == 1) {
						noms = autoComplete(url, constraint.toString(), ids);
					} else {
						// Opens the database on each offline filtering pass, first creating the
						// data source from context if none was given.
						setUpDS();
						if (dataSource instanceof VilleDataSource) {
							// recherche la valeur constraint
							List<Ville> villeList = villeDataSource.getByNameLike(constraint.toString());
							if (villeList == null)
								villeList = new ArrayList<Ville>();
							noms = new ArrayList<String>();
							for (Ville v : villeList) {
								// Same naming rule as Ville.toString: the French name unless it
								// equals "", then the Malagasy one, else empty; an id is added for
								// every city so the two lists stay aligned.
								String nomVille = "";
								if (!"".equals(v.getNomFr())) {
									nomVille = v.getNomFr();
								} else if (!"".equals(v.getNomMg())) {
									nomVille = v.getNomMg();
								}
								noms.add(nomVille);
								ids.add(v.getId());
							}
						}
					}
					// Filtering runs off the UI thread: the names and ids are handed to
					// publishResults, which replaces the lists read by getCount and getItem.
					filterResults.values = new Object[] { noms, ids };
					// noms is null when the online call failed or the data source is not a
					// VilleDataSource; count then stays 0.
					if (noms != null)
						filterResults.count = noms.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// With a non-empty constraint values is always an array, so a null noms sets
				// itemList to null and getCount to 0.
				if (results != null && results.values != null) {
					itemList = (ArrayList<String>) ((Object[]) results.values)[0];
					itemIdList = (ArrayList<Integer>) ((Object[]) results.values)[1];
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	private void setUpDS() {
		if (this.villeDataSource == null) {
			this.villeDataSource = new VilleDataSource(context);
		}
		if (this.villeDataSource != null) {
			this.villeDataSource.open();
		}
	}

	public ArrayList<String> autoComplete(String uri, String input, ArrayList<Integer> ids) {
		ArrayList<String> results = null;
		// Limit 0 keeps "limit" out of the body; a null body from a generation error skips the
		// request and the method returns null.
		String json = buildJSONRequestForAutocomplete(input, 0);
		if (!TextUtils.isEmpty(json)) {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream os = null;
			try {
				URL url = new URL(uri);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Accept", "application/json");
				conn.setRequestProperty("Accept-Language", "fr");
				conn.setRequestProperty("Content-type", "application/json");
				conn.setRequestProperty("Accept-Encoding", "test");
				conn.setDoOutput(true);
				// The fixed length is the byte count of the same getBytes call whose bytes are
				// written, so the body and the declared length match.
				conn.setFixedLengthStreamingMode(json.getBytes().length);
				os = new BufferedOutputStream(conn.getOutputStream());
				os.write(json.getBytes());
				os.flush();
				os.close();
				if (conn != null) {
					JsonFactory jf = new JsonFactory();
					try {
						in = conn.getInputStream();
						JsonParser jp = jf.createJsonParser(in);
						// Expects a top-level object. For each member, the extra nextToken steps
						// from the name to its value, and only array values are read. Each object
						// in such an array adds "id" to ids and "nom" to results; a second
						// array replaces both lists.
						if (jp.nextToken() == JsonToken.START_OBJECT) {
							while (jp.nextToken() != JsonToken.END_OBJECT) {
								jp.nextToken();
								// tableau des lieux : chaque objet donne "id" et "nom"
								if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
									ids.clear();
									results = new ArrayList<String>();
									while (jp.nextToken() != JsonToken.END_ARRAY) {
										// Inside each array element, reads name then value pairs
										// until the element's closing brace; scalar fields other
										// than id and nom are passed over.
										while (jp.nextToken() != JsonToken.END_OBJECT) {
											String namefield = jp.getCurrentName();
											jp.nextToken();
											if ("id".equals(namefield)) {
												ids.add(jp.getValueAsInt());
											} else if ("nom".equals(namefield)) {
												results.add(jp.getText());
											}
										}
									}
								}
							}
						}
						jp.close();
					} finally {
						// Runs whether parsing succeeded or threw, so the stream is closed and the
						// connection released before an IOException reaches the catch below.
						if (in != null) {
							in.close();
						}
						conn.disconnect();
					}
				}
			} catch (MalformedURLException e) {
				// Both failures are logged and the method returns results as it stood: null unless
				// an array had been reached.
				Log.e(getClass().getName(), "Error processing MHO API URL", e);
			} catch (IOException e) {
				Log.e(getClass().getName(), "Error connecting to MHO API", e);
			}
		}
		return results;
	}

	private String buildJSONRequestForAutocomplete(String name, int limit) {
		String request = null;
		JsonFactory f = new JsonFactory();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JsonGenerator g;
		try {
			// Example: idVille 12, idType 0, name "Tana" and limit 0 produce
			// {"ville":12,"name":"Tana"}.
			g = f.createJsonGenerator(out, JsonEncoding.UTF8);
			g.writeStartObject();
			if (idVille > 0) {
				g.writeNumberField("ville", idVille);
			}
			if (idType > 0) {
				g.writeNumberField("type", idType);
			}
			if (!TextUtils.isEmpty(name)) {
				g.writeStringField("name", name);
			}
			if (limit > 0) {
				g.writeNumberField("limit", limit);
			}
			g.writeEndObject();
			g.close();
		} catch (JsonGenerationException e) {
			// Generation errors return null, which autoComplete treats as an empty body.
			return request;
		} catch (IOException e) {
			return request;
		}
		Log.i(getClass().getName(), "JSON Request : "+out.toString());
		request = out.toString();
		return request;
	}

}
