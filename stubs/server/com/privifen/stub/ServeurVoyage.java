/*
 * Tient lieu du serveur de voyage (api_rest) que l'application appelle sous plusieurs noms d'hote,
 * et du rendu de cartes statiques. Il repond a chaque appel a partir de ses propres donnees
 * (stubs/server/donnees.json) : filtres, pages, fiches par id, lieux proches, autocompletion et
 * demandes d'infos verifiees et gardees en memoire. Les proprietes de proxy de la JVM y menent
 * les appels http ; l'appel https passe par CONNECT sur le port tunnel, relaye vers la partie
 * TLS (cle auto-signee faite par keytool au build : target/serveur-voyage.p12).
 */
package com.privifen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("unchecked")
public class ServeurVoyage implements HttpHandler {

	private static final String CLES = "target/serveur-voyage.p12";
	private static final String MOT_DE_PASSE = "changeit";
	private static final double RAYON_KM = 5;

	private static ServeurVoyage instance;

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, List<Map<String, Object>>> donnees;
	private final List<Map<String, Object>> demandes = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private int port;
	private int portTunnel;

	public ServeurVoyage() throws IOException {
		donnees = mapper.readValue(new File("stubs/server/donnees.json"), Map.class);
	}

	/**
	 * Demarre le serveur une fois (ports libres) et y mene les appels http et https de la JVM.
	 */
	public static synchronized ServeurVoyage demarrer() throws Exception {
		if (instance == null) {
			instance = new ServeurVoyage();
			instance.lancer(0);
		}
		String boucle = InetAddress.getLoopbackAddress().getHostAddress();
		System.setProperty("http.proxyHost", boucle);
		System.setProperty("http.proxyPort", Integer.toString(instance.port));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", boucle);
		System.setProperty("https.proxyPort", Integer.toString(instance.portTunnel));
		System.setProperty("javax.net.ssl.trustStore", new File(CLES).getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", MOT_DE_PASSE);
		return instance;
	}

	/**
	 * Ouvre le port http (0 : un port libre), la partie TLS et le port tunnel ; rend le port http.
	 */
	public int lancer(int port) throws Exception {
		InetAddress boucle = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(boucle, port), 0);
		http.createContext("/", this);
		http.start();
		this.port = http.getAddress().getPort();

		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(CLES);
		ks.load(in, MOT_DE_PASSE.toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, MOT_DE_PASSE.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(boucle, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this);
		https.start();
		final InetSocketAddress cible = https.getAddress();

		// tunnel : repond a CONNECT puis relaie les octets vers la partie TLS
		final ServerSocket tunnel = new ServerSocket(0, 50, boucle);
		portTunnel = tunnel.getLocalPort();
		Thread accueil = new Thread() {
			@Override
			public void run() {
				while (true) {
					// une connexion qui echoue n'arrete pas le tunnel
					try {
						Socket client = tunnel.accept();
						InputStream is = client.getInputStream();
						StringBuilder entete = new StringBuilder();
						int c;
						while (!entete.toString().endsWith("\r\n\r\n") && (c = is.read()) >= 0) {
							entete.append((char) c);
						}
						if (!entete.toString().startsWith("CONNECT ")) {
							client.close();
							continue;
						}
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
						// The host and port named in the CONNECT line are never read: every tunnel
						// is joined to the local TLS part, whereas a proxy following HTTP CONNECT
						// opens a connection to the target that the request names.
						Socket serveur = new Socket(cible.getAddress(), cible.getPort());
						relayer(is, serveur.getOutputStream(), client, serveur);
						relayer(serveur.getInputStream(), client.getOutputStream(), client, serveur);
					} catch (IOException e) {
					}
				}
			}
		};
		accueil.setDaemon(true);
		accueil.start();
		return this.port;
	}

	private static void relayer(final InputStream de, final OutputStream vers, final Socket client, final Socket serveur) {
		Thread fil = new Thread() {
			@Override
			public void run() {
				byte[] tampon = new byte[8192];
				try {
					int n;
					while ((n = de.read(tampon)) > 0) {
						vers.write(tampon, 0, n);
						vers.flush();
					}
				} catch (IOException e) {
				}
				try {
					client.close();
					serveur.close();
				} catch (IOException e) {
				}
			}
		};
		fil.setDaemon(true);
		fil.start();
	}

	/**
	 * Les demandes d'infos acceptees, dans l'ordre d'arrivee.
	 */
	public List<Map<String, Object>> getDemandes() {
		return demandes;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String chemin = ex.getRequestURI().getPath();
		String hote = "http://" + ex.getRequestHeaders().getFirst("Host");
		Map<String, Object> requete = "POST".equals(ex.getRequestMethod()) ? mapper.readValue(ex.getRequestBody(), Map.class)
				: new HashMap<String, Object>();
		Matcher m = Pattern.compile("/(\\d+)").matcher(chemin);
		int id = m.find() ? Integer.parseInt(m.group(1)) : 0;
		Map<String, Object> fiche;
		Map<String, Object> reponse = null;
		List<Map<String, Object>> liste = new ArrayList<Map<String, Object>>();
		switch (chemin.replaceAll("/\\d+", "/#")) {
		case "/api_rest/v2/hotels":
			for (Map<String, Object> h : donnees.get("hotels")) {
				if ((!vrai(requete, "hotelsDuMois") || vrai(h, "du_mois")) && (entier(requete, "destId") == 0 || entier(requete, "destId") == entier(h, "id_ville"))
						&& nomde(ville(h), texte(requete, "destName"))) {
					fiche = copie(h, hote, requete, "id", "nom", "img", "type", "etoile", "euro", "ariary");
					fiche.put("nom_ville", ville(h).get("nom"));
					fiche.put("nb_chambre", ((List<?>) h.get("chambres")).size());
					fiche.put("services", services(h, hote));
					liste.add(fiche);
				}
			}
			reponse = objet("hotels", limiter(liste, entier(requete, "limit")));
			break;
		case "/api_rest/v4/hotels/#":
			if ((fiche = trouver("hotels", id)) != null) {
				reponse = copie(fiche, hote, requete, "id", "nom", "type", "id_ville", "adresse", "telephone", "website", "description", "img", "formatted_address",
						"euro", "ariary", "latitude", "longitude");
				reponse.put("ville", ville(fiche).get("nom"));
				reponse.put("nb_chambre", ((List<?>) fiche.get("chambres")).size());
				reponse.put("real_img", hote + fiche.get("img"));
				for (Map<String, Object> c : (List<Map<String, Object>>) fiche.get("chambres")) {
					liste.add(copie(c, hote, requete, "id", "nom", "img", "description", "tarif_basse_saison", "tarif_haute_saison"));
				}
				reponse.put("chambres", liste);
				reponse.put("services", services(fiche, hote));
			}
			break;
		case "/api_rest/v4/images/hotels/#":
			if ((fiche = trouver("hotels", id)) != null) {
				for (Object img : (List<Object>) fiche.get("images")) {
					liste.add(objet("img", hote + img));
				}
				reponse = objet("hotel_images", limiter(liste, 5));
			}
			break;
		case "/api_rest/v1/hotels/#/chambres":
			if ((fiche = trouver("hotels", id)) != null) {
				for (Map<String, Object> c : (List<Map<String, Object>>) fiche.get("chambres")) {
					Map<String, Object> chambre = copie(c, hote, requete, "id", "nom");
					chambre.put("tarif", Math.min(nombre(c, "tarif_basse_saison"), nombre(c, "tarif_haute_saison")));
					liste.add(chambre);
				}
				reponse = objet("chambres", liste);
			}
			break;
		case "/api_rest/v1/nearbysearch/hotels/#":
			reponse = proches(trouver("hotels", id), "infos", "resto");
			break;
		case "/api_rest/v1/nearbysearch/villes/#":
			reponse = proches(trouver("villes", id), "hotels", "resto", "infos");
			break;
		case "/api_rest/v1/nearbysearch/resto/#":
			reponse = proches(trouver("restaurants", id), "infos", "hotels");
			break;
		case "/api_rest/v1/villes":
			for (Map<String, Object> v : donnees.get("villes")) {
				if ((!vrai(requete, "principalOnly") || vrai(v, "principale")) && nomde(v, texte(requete, "searchByName"))) {
					fiche = copie(v, hote, requete, "id", "nom", "nom_mg", "aeroport", "aeroport_code", "img", "a_voir", "nom_region");
					fiche.put("nb_hotel", compter("hotels", v));
					liste.add(fiche);
				}
			}
			reponse = objet("villes", limiter(liste, entier(requete, "limit")));
			break;
		case "/api_rest/v4/villes/#":
			if ((fiche = trouver("villes", id)) != null) {
				reponse = copie(fiche, hote, requete, "id", "nom", "nom_mg", "aeroport", "aeroport_code", "img", "a_voir", "short_desc", "intro", "description",
						"nom_region", "latitude", "longitude", "formatted_address");
				reponse.put("real_img", hote + fiche.get("img"));
				reponse.put("nb_hotel", compter("hotels", fiche));
				reponse.put("nb_resto", compter("restaurants", fiche));
				reponse.put("nb_activite", compter("activites", fiche));
				for (Map<String, Object> i : (List<Map<String, Object>>) fiche.get("infos")) {
					liste.add(copie(i, hote, requete, "id", "type", "nom", "adresse", "telephone", "mail"));
				}
				reponse.put("infos", liste);
			}
			break;
		case "/api_rest/v1/resto":
			reponse = objet("restaurants", page("restaurants", requete, hote, "id", "id_ville", "nom", "prix_menu", "img", "intro", "ouverture"));
			break;
		case "/api_rest/v4/resto/#":
			if ((fiche = trouver("restaurants", id)) != null) {
				reponse = copie(fiche, hote, requete, "id", "id_ville", "nom", "prix_menu", "img", "description", "adresse", "telephone", "mail", "website",
						"ouverture", "latitude", "longitude", "formatted_address");
				reponse.put("ville", ville(fiche).get("nom"));
				reponse.put("real_img", hote + fiche.get("img"));
			}
			break;
		case "/api_rest/v1/activite":
			reponse = objet("activites", page("activites", requete, hote, "id", "id_ville", "titre", "img", "description"));
			break;
		case "/api_rest/v4/activite/#":
			if ((fiche = trouver("activites", id)) != null) {
				reponse = copie(fiche, hote, requete, "id", "id_ville", "titre", "img", "description", "short_desc");
				reponse.put("real_img", hote + fiche.get("img"));
				reponse.put("ville", ville(fiche).get("nom"));
				reponse.put("ville_mg", ville(fiche).get("nom_mg"));
				reponse.put("aeroport", ville(fiche).get("aeroport"));
				reponse.put("aeroport_code", ville(fiche).get("aeroport_code"));
			}
			break;
		case "/api_rest/v1/villes/autocomplete":
		case "/api_rest/v1/hotel/villes/autocomplete":
		case "/api_rest/v1/resto/villes/autocomplete":
		case "/api_rest/v1/activite/villes/autocomplete":
			// sous hotel, resto ou activite : seulement les villes qui en ont
			String genre = chemin.split("/")[3];
			String cle = "hotel".equals(genre) ? "hotels" : "resto".equals(genre) ? "restaurants" : "activite".equals(genre) ? "activites" : null;
			for (Map<String, Object> v : donnees.get("villes")) {
				if (nomde(v, texte(requete, "name")) && (cle == null || compter(cle, v) > 0))
					liste.add(copie(v, hote, requete, "id", "nom"));
			}
			reponse = objet("villes", liste);
			break;
		case "/api_rest/v1/demandeinfo":
			envoyer(ex, HttpURLConnection.HTTP_OK, "text/plain; charset=UTF-8", demande(requete).getBytes("UTF-8"));
			return;
		default:
			if (chemin.startsWith("/images/") || chemin.equals("/maps/api/staticmap")) {
				image(ex);
				return;
			}
		}
		if (reponse == null)
			envoyer(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=UTF-8", "Introuvable".getBytes("UTF-8"));
		else
			envoyer(ex, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", mapper.writeValueAsBytes(reponse));
	}

	/**
	 * Verifie une demande d'infos ; la garde et rend OK, ou rend le texte de l'erreur.
	 */
	private String demande(Map<String, Object> requete) {
		Map<String, Object> hotel = trouver("hotels", entier(requete, "hotelId"));
		if (hotel == null)
			return "Hôtel inconnu";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		sdf.setLenient(false);
		try {
			sdf.parse(texte(requete, "dateArrivee"));
		} catch (ParseException e) {
			return "Date d'arrivée invalide";
		}
		boolean chambreConnue = entier(requete, "typeChambres") == 0;
		for (Map<String, Object> c : (List<Map<String, Object>>) hotel.get("chambres")) {
			chambreConnue |= entier(c, "id") == entier(requete, "typeChambres");
		}
		if (!chambreConnue)
			return "Type de chambre inconnu";
		for (String champ : new String[] { "lastname", "email", "telephone", "commentaire" }) {
			if (texte(requete, champ).trim().length() == 0)
				return "Champ obligatoire manquant : " + champ;
		}
		if (!texte(requete, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "Adresse e-mail invalide";
		demandes.add(requete);
		return "OK";
	}

	/**
	 * Une page (page, limit) de la liste filtree ; chaque element porte has_more_data et total_rows.
	 */
	private List<Map<String, Object>> page(String liste, Map<String, Object> q, String hote, String... champs) {
		List<Map<String, Object>> tous = new ArrayList<Map<String, Object>>();
		String nom = texte(q, "searchByName").toLowerCase();
		for (Map<String, Object> e : donnees.get(liste)) {
			if ((vrai(q, "coupDeCoeur") && !vrai(e, "coup_de_coeur")) || (entier(q, "searchByDest") > 0 && entier(q, "searchByDest") != entier(e, "id_ville"))
					|| !(nomde(ville(e), nom) || texte(e, "nom").toLowerCase().contains(nom) || texte(e, "titre").toLowerCase().contains(nom)))
				continue;
			tous.add(e);
		}
		int debut = entier(q, "page") * entier(q, "limit");
		int fin = Math.min(tous.size(), debut + entier(q, "limit"));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : tous.subList(Math.min(debut, fin), fin)) {
			Map<String, Object> r = copie(e, hote, q, champs);
			r.put("ville", ville(e).get("nom"));
			r.put("has_more_data", fin < tous.size());
			r.put("total_rows", tous.size());
			page.add(r);
		}
		return page;
	}

	/**
	 * Les lieux des genres demandes (hotels, resto, infos) a moins de RAYON_KM du lieu.
	 */
	private Map<String, Object> proches(Map<String, Object> lieu, String... genres) {
		if (lieu == null)
			return null;
		Map<String, Object> reponse = new LinkedHashMap<String, Object>();
		for (String genre : genres) {
			List<Map<String, Object>> candidats = new ArrayList<Map<String, Object>>();
			if ("infos".equals(genre)) {
				for (Map<String, Object> v : donnees.get("villes")) {
					candidats.addAll((List<Map<String, Object>>) v.get("infos"));
				}
			} else {
				candidats = donnees.get("resto".equals(genre) ? "restaurants" : genre);
			}
			List<Map<String, Object>> lieux = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : candidats) {
				double la1 = Math.toRadians(nombre(lieu, "latitude")), la2 = Math.toRadians(nombre(c, "latitude"));
				double distance = 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2)
						+ Math.cos(la1) * Math.cos(la2) * Math.cos(Math.toRadians(nombre(c, "longitude") - nombre(lieu, "longitude")))));
				if (distance <= RAYON_KM)
					lieux.add(copie(c, null, null, "nom", "latitude", "longitude"));
			}
			reponse.put(genre, lieux);
		}
		return reponse;
	}

	/**
	 * PNG uni de la taille demandee (size=LxH pour la carte, w=L pour les images des listes).
	 */
	private void image(HttpExchange ex) throws IOException {
		String requete = ex.getRequestURI().getQuery();
		// On the static map path only size is read, and the answer is a plain PNG in one colour
		// whose hue comes from the path hash, unlike the Google Static Maps service, which draws
		// the map around the requested center, with its zoom and markers.
		Matcher m = Pattern.compile("(?:size|w)=(\\d+)(?:x(\\d+))?").matcher(requete != null ? requete : "");
		boolean taille = m.find();
		int largeur = taille ? Integer.parseInt(m.group(1)) : 480;
		int hauteur = taille && m.group(2) != null ? Integer.parseInt(m.group(2)) : largeur * 2 / 3;
		BufferedImage image = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB);
		int couleur = Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < largeur; x++) {
			for (int y = 0; y < hauteur; y++) {
				image.setRGB(x, y, couleur);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		envoyer(ex, HttpURLConnection.HTTP_OK, "image/png", out.toByteArray());
	}

	private static void envoyer(HttpExchange ex, int code, String type, byte[] corps) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, corps.length);
		ex.getResponseBody().write(corps);
		ex.close();
	}

	/**
	 * Les champs nommes de l'element ("" pour un champ absent) ; img devient une URL de ce serveur,
	 * a la largeur imageWidth de la requete.
	 */
	private static Map<String, Object> copie(Map<String, Object> e, String hote, Map<String, Object> q, String... champs) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String champ : champs) {
			r.put(champ, e.get(champ) != null ? e.get(champ) : "");
		}
		if (r.containsKey("img"))
			r.put("img", hote + e.get("img") + (entier(q, "imageWidth") > 0 ? "?w=" + entier(q, "imageWidth") : ""));
		return r;
	}

	private List<Map<String, Object>> services(Map<String, Object> hotel, String hote) {
		List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
		for (Object id : (List<Object>) hotel.get("services")) {
			services.add(copie(trouver("services", (Integer) id), hote, null, "id", "nom", "img"));
		}
		return services;
	}

	private Map<String, Object> trouver(String liste, int id) {
		for (Map<String, Object> e : donnees.get(liste)) {
			if (entier(e, "id") == id)
				return e;
		}
		return null;
	}

	private Map<String, Object> ville(Map<String, Object> e) {
		return trouver("villes", entier(e, "id_ville"));
	}

	private int compter(String liste, Map<String, Object> ville) {
		int n = 0;
		for (Map<String, Object> e : donnees.get(liste)) {
			if (entier(e, "id_ville") == entier(ville, "id"))
				n++;
		}
		return n;
	}

	/**
	 * Vrai si le nom francais ou malgache de la ville contient le texte (ou si le texte est vide).
	 */
	private static boolean nomde(Map<String, Object> ville, String texte) {
		String t = texte.toLowerCase();
		return texte(ville, "nom").toLowerCase().contains(t) || texte(ville, "nom_mg").toLowerCase().contains(t);
	}

	private static <T> List<T> limiter(List<T> liste, int limite) {
		return limite > 0 && liste.size() > limite ? liste.subList(0, limite) : liste;
	}

	private static Map<String, Object> objet(String cle, Object valeur) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put(cle, valeur);
		return r;
	}

	private static boolean vrai(Map<String, Object> m, String cle) {
		return Boolean.TRUE.equals(m.get(cle));
	}

	private static int entier(Map<String, Object> m, String cle) {
		return m != null && m.get(cle) instanceof Number ? ((Number) m.get(cle)).intValue() : 0;
	}

	private static double nombre(Map<String, Object> m, String cle) {
		return m.get(cle) instanceof Number ? ((Number) m.get(cle)).doubleValue() : 0;
	}

	private static String texte(Map<String, Object> m, String cle) {
		return m.get(cle) != null ? m.get(cle).toString() : "";
	}

	public static void main(String[] args) throws Exception {
		ServeurVoyage serveur = new ServeurVoyage();
		int port = serveur.lancer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Serveur de voyage : http://localhost:" + port + "/api_rest/ (proxy http), tunnel https (CONNECT) : " + serveur.portTunnel);
	}
}
