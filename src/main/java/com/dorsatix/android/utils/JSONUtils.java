/*
 * Parses bundled raw-resource JSON and cached files into establishment, region, country and
 * call-center beans, and stores most of the results in the RCGlobal singleton. Each parser streams
 * with Gson's JsonReader over objects keyed by id, where each value is a nested object: known keys
 * map to setters and unknown keys are skipped. The resource loader, the single-string parser and
 * the update merger all read establishments through getEtablissementFromReader, and every
 * call-center method reads entries through getCallCenterFromReader. writeJsonEtabs and
 * readJsonEtabs round-trip the establishment list through a cache file on external storage.
 * getEtablissementFromUpdate merges a one-shot update file into the list and map that RCGlobal
 * already holds, so those must be loaded first. Public methods catch and print IOExceptions rather
 * than throwing them.
 */
package com.dorsatix.android.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Activites;
import com.dorsatix.android.bean.CallCenter;
import com.dorsatix.android.bean.Country;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.bean.Service;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description Utility class for parsing JSON files.
 */
public class JSONUtils {

	/**
	 * Returns the establishment list held by RCGlobal and parses the raw resource only when
	 * RCGlobal has none, so once a list is cached, resId is ignored. The resource must be one
	 * object keyed by establishment id. Only entries whose retire value is exactly "0" are kept:
	 * "0" is kept, while "-1" or a missing value is dropped, because getBoolean maps null and
	 * every value other than "0" to true.
	 */
	public static List<Etablissement> getEtablissementJsonFromRawResources(Context context,
			int resId) {

		List<Etablissement> etablissements;

		if (RCGlobal.getInstance().getEtablissements() != null) {
			etablissements = RCGlobal.getInstance().getEtablissements();

		} else {
			InputStream is = context.getResources().openRawResource(resId);
			etablissements = new ArrayList<Etablissement>();
			// Keyed by establishment id. On a duplicate id the list holds both entries, while the
			// map keeps only the later one.
			Map<String, Etablissement> etablissementsMap = new HashMap<String, Etablissement>();

			try {

				// This reader is strict, unlike the zone, country and getAllCallCenters readers,
				// so malformed input ends parsing with an IOException.
				JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
				reader.beginObject();
				while (reader.hasNext()) {

					// Each call consumes one id name and its whole nested object, so the loop
					// advances by exactly one establishment per pass.
					Etablissement etab = getEtablissementFromReader(reader);
					if (!getBoolean(etab.getRetire())) {
						etablissements.add(etab);
						etablissementsMap.put(etab.getIdEtab(), etab);
					}
				}

				reader.endObject();

				reader.close();
				is.close();

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			// This runs even after a caught I/O error, so a truncated resource still caches the
			// entries parsed before the failure, in the order given by
			// EtablissementUtils.sortEtabByName.
			etablissements = EtablissementUtils.sortEtabByName(etablissements);

			// Later calls return this cached list without reading any resource again.
			RCGlobal.getInstance().setEtablissements(etablissements);
			RCGlobal.getInstance().setEtablissementsMap(etablissementsMap);
		}

		return etablissements;
	}

	/**
	 * Parses a string holding one object whose single id key maps to the establishment object. It
	 * returns null if parsing fails before the bean is built. An IllegalStateException from an
	 * unexpected token type is also caught here, unlike in most of the other parsers.
	 */
	public static Etablissement getEtablissementJson(String jsonEtab) {

		Etablissement etab = null;

		// getBytes uses the platform default charset and the reader decodes the bytes as UTF-8; on
		// Android the default is UTF-8, so the two match.
		InputStream is = new ByteArrayInputStream(jsonEtab.getBytes());

		try {
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.beginObject();

			etab = getEtablissementFromReader(reader);

			reader.endObject();

			reader.close();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}
		return etab;
	}

	/**
	 * Reads one entry of the form "id": { ... }, where the name becomes the id and each known key
	 * of the nested object is copied into the bean. The reader must sit just before a name inside
	 * an object, and it is left just after the nested object's closing brace. Scalar fields use
	 * nextString, which also accepts JSON numbers, but a boolean or nested value under a scalar
	 * key throws IllegalStateException.
	 */
	private static Etablissement getEtablissementFromReader(JsonReader reader) throws IOException {

		String idEtab = reader.nextName();
		reader.beginObject();

		Etablissement etab = new Etablissement();
		etab.setIdEtab(idEtab);
		while (reader.hasNext()) {

			String name = reader.nextName();

			// JSON nulls are skipped here so that no setter receives them and the bean keeps its
			// defaults; without this check, nextString would throw on a null.
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
				continue;
			}

			if (name.equals("RC_ACCROCHE")) {
				etab.setAccroche(reader.nextString());
			} else if (name.equals("RC_ADRESSE")) {
				etab.setAdresse(reader.nextString());
			} else if (name.equals("RC_ADRESSE2")) {
				etab.setAdresse2(reader.nextString());
			} else if (name.equals("RC_ADRESSE3")) {
				etab.setAdresse3(reader.nextString());
			} else if (name.equals("RC_APPT_MAXI")) {
				etab.setApptMaxi(reader.nextString());
			} else if (name.equals("RC_APPT_MINI")) {
				etab.setApptMini(reader.nextString());
			} else if (name.equals("RC_HOTEL")) {
				etab.setHotel(reader.nextString());
			} else if (name.equals("RC_CARTE_MAXI")) {
				etab.setCarteMaxi(reader.nextString());
			} else if (name.equals("CHEF_IMG")) {
				etab.setChefImage(reader.nextString());
			} else if (name.equals("CHEF")) {
				etab.setChef(reader.nextString());
			} else if (name.equals("RC_PROP_MDM_CHEF")) {
				etab.setPropMDMChef(reader.nextString());
			} else if (name.equals("RC_CHEF_CUISINE")) {
				etab.setChefCuisinie(reader.nextString());
			} else if (name.equals("RC_DIRECTEUR")) {
				etab.setDirecteur(reader.nextString());
			} else if (name.equals("RC_PROPRIETAIRE")) {
				etab.setProprietaire(reader.nextString());
			} else if (name.equals("RC_ACCES")) {
				etab.setAcces(reader.nextString());
			} else if (name.equals("RC_NOM_RESTAU")) {
				etab.setNomRestaurant(reader.nextString());
			} else if (name.equals("RC_NOM_SECOND_RESTAU")) {
				etab.setNomSecondReseau(reader.nextString());
			} else if (name.equals("RC_NOM_L")) {
				etab.setNomL(reader.nextString());
			} else if (name.equals("RC_CARTE_MINI")) {
				etab.setCarteMini(reader.nextString());
			} else if (name.equals("RC_CHBRE_MAXI")) {
				etab.setChbreMaxi(reader.nextString());
			} else if (name.equals("RC_CHBRE_MINI")) {
				etab.setChbreMini(reader.nextString());
			} else if (name.equals("RC_CODE")) {
				etab.setCode(reader.nextString());
			} else if (name.equals("RC_REST_PRIX")) {
				etab.setRestPrix(reader.nextString());
			} else if (name.equals("RC_REST_SECOND_PRIX")) {
				etab.setRestSecondPrix(reader.nextString());
			} else if (name.equals("RC_CHBRE_PRIX")) {
				etab.setChbrePrix(reader.nextString());
			} else if (name.equals("RC_APPT_PRIX")) {
				etab.setApptPrix(reader.nextString());
			} else if (name.equals("RC_PDEJ_PRIX")) {
				etab.setPdejPrix(reader.nextString());
			} else if (name.equals("RC_AERO_OBS")) {
				etab.setAeroObs(reader.nextString());
			} else if (name.equals("RC_TRAIN_OBS")) {
				etab.setTrainObs(reader.nextString());
			} else if (name.equals("RC_ACTIVITES")) {
				// The raw string is kept on the bean and is also copied into the activites bean,
				// but only if this key comes before the "activites" object in the input.
				etab.setActivites(reader.nextString());
			} else if (name.equals("RC_CODEPOSTAL")) {
				etab.setCodePostal(reader.nextString());
			} else if (name.equals("RC_DESCRIPTIF")) {
				etab.setDescriptif(reader.nextString());
			} else if (name.equals("RC_EMAIL")) {
				etab.setEmail(reader.nextString());
			} else if (name.equals("RC_ETAT")) {
				etab.setEtat(reader.nextString());
			} else if (name.equals("PA_ID")) {
				etab.setPaId(reader.nextString());
			} else if (name.equals("DV_ID")) {
				etab.setDvId(reader.nextString());
			} else if (name.equals("DV_CODE_ISO")) {
				etab.setCodeIso(reader.nextString());
			} else if (name.equals("RC_RETIRE")) {
				etab.setRetire(reader.nextString());
			} else if (name.equals("RC_ANNEE_ENTREE")) {
				etab.setAnneeEntree(reader.nextString());
			} else if (name.equals("RC_GEARTH_LATITUDE")) {
				etab.setLatitude(reader.nextString());
			} else if (name.equals("RC_GEARTH_LONGITUDE")) {
				etab.setLongitude(reader.nextString());
			} else if (name.equals("RC_HELICO")) {
				etab.setHelico(reader.nextString());
			} else if (name.equals("RC_AEROPORT")) {
				etab.setAeroport(reader.nextString());
			} else if (name.equals("RC_TRAIN")) {
				etab.setTrain(reader.nextString());
			} else if (name.equals("RC_COORD_GPS")) {
				etab.setCoordGps(reader.nextString());
			} else if (name.equals("RC_TIMEZONEID")) {
				etab.setTimezoneId(reader.nextString());
			} else if (name.equals("RC_OUVERT_PERM")) {
				etab.setOuvertPerm(reader.nextString());
			} else if (name.equals("RC_FERMETURE")) {
				etab.setFermeture(reader.nextString());
			} else if (name.equals("RC_FERMEAN")) {
				etab.setFermean(reader.nextString());
			} else if (name.equals("RC_NUM_TELEPHONE")) {
				etab.setNumTelephone(reader.nextString());
			} else if (name.equals("RC_NUM_FAX")) {
				etab.setNumFax(reader.nextString());
			} else if (name.equals("RC_PAGE_GUIDE")) {
				etab.setPageGuide(reader.nextString());
			} else if (name.equals("RC_REST_MAXI")) {
				etab.setRestMaxi(reader.nextString());
			} else if (name.equals("RC_REST_MINI")) {
				etab.setRestMini(reader.nextString());
			} else if (name.equals("RC_SOUS_TITRE")) {
				etab.setSousTitre(reader.nextString());
			} else if (name.equals("RC_VILLE")) {
				etab.setVille(reader.nextString());
			} else if (name.equals("ZG_ID")) {
				etab.setZgId(reader.nextString());
			} else if (name.equals("RC_SYNXIS")) {
				etab.setSynxis(reader.nextString());
			} else if (name.equals("RC_ONLINE_BOOKING")) {
				etab.setOnlineBooking(reader.nextString());
			} else if (name.equals("RC_SPA")) {
				etab.setSpa(reader.nextString());
			} else if (name.equals("RC_PROGRAMME_SPA")) {
				etab.setProgrammeSPA(reader.nextString());
			} else if (name.equals("countryName")) {
				etab.setCountryName(reader.nextString());
			} else if (name.equals("img")) {
				etab.setImg(reader.nextString());
			} else if (name.equals("imgname")) {
				etab.setImgName(reader.nextString());
			} else if (name.equals("imghdname")) {
				etab.setImgHdName(reader.nextString());
			} else if (name.equals("imghd")) {
				etab.setImgHd(reader.nextString());
			} else if (name.equals("photos")) {
				// Each array element is an object, and only its FI_NOM_FICHIER value is kept. An
				// element without that key adds nothing, and the list keeps array order.
				reader.beginArray();

				List<String> photos = new ArrayList<String>();
				while (reader.hasNext()) {
					reader.beginObject();
					while (reader.hasNext()) {
						String photoName = reader.nextName();

						if (photoName.equals("FI_NOM_FICHIER")) {
							photos.add(reader.nextString());
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				}

				etab.setPhotos(photos);

				reader.endArray();
			} else if (name.equals("photoshd")) {
				// Same layout as photos, stored as the high-definition list.
				reader.beginArray();

				List<String> photos = new ArrayList<String>();
				while (reader.hasNext()) {
					reader.beginObject();
					while (reader.hasNext()) {
						String photoName = reader.nextName();

						if (photoName.equals("FI_NOM_FICHIER")) {
							photos.add(reader.nextString());
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				}

				etab.setPhotosHd(photos);

				reader.endArray();
			} else if (name.equals("services")) {
				reader.beginObject();

				// Flags go through getBoolean, so "0" becomes false and any other string becomes
				// true. The two age fields stay as raw strings, and unknown service keys are
				// skipped.
				Service service = new Service();

				while (reader.hasNext()) {

					String nameService = reader.nextName();
					if (nameService.equals("RC_PARKING")) {
						service.setParking(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_GARAGE")) {
						service.setGarage(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_VOITURIER")) {
						service.setVoiturier(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_TERRASSE")) {
						service.setTerrasse(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_ASCENSEURS")) {
						service.setAscenseurs(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_HANDICAPES")) {
						service.setHandicapes(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_CHIENS")) {
						service.setChiens(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_INTERNET")) {
						service.setInternet(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_ENFANTS")) {
						service.setEnfants(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_BABY_SITTING_AFFICHE")) {
						service.setBabySitting(getBoolean(reader.nextString()));
					} else if (nameService.equals("RC_AGE_ENFANTS")) {
						service.setAgeEnfants(reader.nextString());
					} else if (nameService.equals("RC_AGES_MINI")) {
						service.setAgeMini(reader.nextString());
					} else {
						reader.skipValue();
					}
				}

				etab.setService(service);
				reader.endObject();
			} else if (name.equals("activites")) {
				reader.beginObject();

				Activites activites = new Activites();

				// This only sees RC_ACTIVITES if that key appeared earlier in the same
				// establishment object; otherwise caves stays unset.
				if (etab.getActivites() != null) {
					activites.setCaves(etab.getActivites());
				}

				while (reader.hasNext()) {

					String nameActivite = reader.nextName();
					if (nameActivite.equals("RC_CANOE")) {
						activites.setCanoe(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_CHASSE")) {
						activites.setChasse(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_EQUITATION")) {
						activites.setEquitation(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_GOLF")) {
						activites.setGolf(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_GOLF2")) {
						activites.setGolf2(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_GOLF_9_18")) {
						activites.setGolf918(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_KAYAK")) {
						activites.setKayak(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_PECHE")) {
						activites.setPeche(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_PISCINE")) {
						// RC_PISCINE is kept as a raw string instead of going through getBoolean
						// like the other activity flags.
						activites.setPiscine(reader.nextString());
					} else if (nameActivite.equals("RC_PISCINE_COUVERTE")) {
						activites.setPiscineCouverte(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_PISCINE_DECOUVERTE")) {
						activites.setPiscineDecouverte(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_PLONGEE")) {
						activites.setPlongee(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_POLO")) {
						activites.setPolo(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_RAFTING")) {
						activites.setRafting(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_SKI")) {
						activites.setSki(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_SKI_FOND")) {
						activites.setSkiFond(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_SKI_NAUTIQUE")) {
						activites.setSkiNautique(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_TENNIS")) {
						activites.setTennis(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_VELO")) {
						activites.setVelo(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_VELO_APPART")) {
						activites.setVeloAppart(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_VOILE")) {
						activites.setVoile(getBoolean(reader.nextString()));
					} else if (nameActivite.equals("RC_VTT")) {
						activites.setVtt(getBoolean(reader.nextString()));
					} else {
						reader.skipValue();
					}
				}

				etab.setActivitesBean(activites);
				reader.endObject();
			} else if (name.equals("videos")) {
				reader.beginArray();

				// Only each element's streamURL is collected, and other keys inside the element
				// are skipped.
				List<String> videos = new ArrayList<String>();
				while (reader.hasNext()) {
					reader.beginObject();
					while (reader.hasNext()) {
						String videoName = reader.nextName();

						if (videoName.equals("streamURL")) {
							videos.add(reader.nextString());
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				}

				etab.setVideos(videos);

				reader.endArray();
			} else {
				// Unknown keys are skipped as a whole, including nested objects or arrays, so
				// extra fields in the data do not break parsing.
				reader.skipValue();
			}
		}

		reader.endObject();

		return etab;
	}

	/**
	 * Maps a flag string to a boolean. Only the exact string "0" gives false; null and every other
	 * value, such as "1", "-1" or "", give true. Callers use it for service and activity flags and
	 * also for the retire field, where true means the entry is left out.
	 */
	public static boolean getBoolean(String string) {
		if (string == null) {
			return true;
		} else return !"0".equals(string);
	}

	/**
	 * Fills RCGlobal's region list and map from a resource that holds a "regions" object and a
	 * "subregions" object, and returns null. Sub-regions are attached only to regions already
	 * read, so "regions" must come before "subregions" in the file. Sub-regions keep their parent
	 * id but are not put into the map.
	 */
	public static List<Etablissement> getZoneJsonFromRawResources(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);

		List<Region> regions = new ArrayList<Region>();
		Map<String, Region> regionsMap = new HashMap<String, Region>();
		try {

			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			// Lenient mode also accepts some non-standard JSON, such as unquoted names or
			// single-quoted strings.
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext()) {

				String name = reader.nextName();

				if (name.equals("regions")) {
					reader.beginObject();
					while (reader.hasNext()) {

						Region region = new Region();

						// Each key of "regions" is a region id whose value holds T_Z_ZG_ID, DZ_ID
						// and DZ_TITRE.
						String idRegion = reader.nextName();

						region.setIdRegion(idRegion);

						reader.beginObject();
						while (reader.hasNext()) {

							String nameRegion = reader.nextName();

							if (nameRegion.equals("T_Z_ZG_ID")) {
								region.setZgId(reader.nextString());
							} else if (nameRegion.equals("DZ_ID")) {
								region.setDzId(reader.nextString());
							} else if (nameRegion.equals("DZ_TITRE")) {
								region.setTitre(reader.nextString());
							} else {
								reader.skipValue();
							}
						}
						regions.add(region);
						// For a duplicate id, the list keeps both regions while the map keeps only
						// the later one.
						regionsMap.put(idRegion, region);
						reader.endObject();
					}
					reader.endObject();

				} else if (name.equals("subregions")) {
					reader.beginObject();
					while (reader.hasNext()) {

						// Each key of "subregions" is a parent region id, and its value is an
						// object of sub-regions keyed by their own ids.
						String idParentRegion = reader.nextName();

						reader.beginObject();

						List<Region> subRegions = new ArrayList<Region>();
						while (reader.hasNext()) {

							Region subRegion = new Region();
							subRegion.setParentRegion(idParentRegion);
							String idSubRegion = reader.nextName();
							subRegion.setIdRegion(idSubRegion);
							reader.beginObject();
							while (reader.hasNext()) {

								String nameRegion = reader.nextName();

								if (nameRegion.equals("T_Z_ZG_ID")) {
									subRegion.setZgId(reader.nextString());
								} else if (nameRegion.equals("DZ_ID")) {
									subRegion.setDzId(reader.nextString());
								} else if (nameRegion.equals("DZ_TITRE")) {
									subRegion.setTitre(reader.nextString());
								} else {
									reader.skipValue();
								}
							}
							subRegions.add(subRegion);
							reader.endObject();
						}

						// The list is sorted by Region's natural ordering before it is attached,
						// so each parent's sub-regions are already in order.
						Collections.sort(subRegions);

						reader.endObject();

						// Every region whose id equals the parent id receives this same list
						// object, and the inner loop repeats the assignment once per sub-region.
						// For example, parent "12" with three sub-regions has its list set three
						// times to the same list. An empty list is never attached, because the
						// inner loop has nothing to compare.
						for (Region region : regions) {
							for (Region subRegion : subRegions) {

								if (region.getIdRegion().equals(subRegion.getParentRegion())) {
									region.setSubRegions(subRegions);
								}
							}
						}
					}
					reader.endObject();

				}

			}
			reader.endObject();

			reader.close();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// This runs even after a caught I/O error, so RCGlobal gets whatever regions were read.
		// Sorting after attachment reorders only the top-level list.
		Collections.sort(regions);
		RCGlobal.getInstance().setRegions(regions);
		RCGlobal.getInstance().setRegionsMap(regionsMap);
		// Callers read the results from RCGlobal; this method's only return value is null.
		return null;
	}

	/**
	 * Builds a map of countries keyed by the top-level ids, each holding PA_CODE and PA_DRAPEAU,
	 * and hands it to RCGlobal. No list is built, and the method returns null.
	 */
	public static List<Country> getCountryJsonFromRawResources(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);

		Map<String, Country> countryMap = new HashMap<String, Country>();
		try {

			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext()) {

				Country country = new Country();
				String name = reader.nextName();

				country.setId(name);

				reader.beginObject();
				while (reader.hasNext()) {

					String nameCountry = reader.nextName();

					if (nameCountry.equals("PA_CODE")) {
						country.setCode(reader.nextString());
					} else if (nameCountry.equals("PA_DRAPEAU")) {
						country.setDrapeau(reader.nextString());
					} else {
						reader.skipValue();
					}
				}
				// A duplicate id replaces the earlier country.
				countryMap.put(country.getId(), country);
				reader.endObject();

			}
			reader.endObject();

			reader.close();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// This is set even after a caught I/O error, so a partial map replaces whatever RCGlobal
		// held before.
		RCGlobal.getInstance().setCountryMap(countryMap);

		return null;
	}

	/**
	 * Reads the resource as a single call center; see getCallCenterFromInputStream for how several
	 * entries collapse into one.
	 */
	public static CallCenter getCallCenter(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);

		return getCallCenterFromInputStream(is);
	}

	/**
	 * Parses every id-keyed entry of the resource, in file order, into a list that is also stored
	 * in RCGlobal.
	 */
	public static List<CallCenter> getAllCallCenters(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);

		List<CallCenter> callCenters = new ArrayList<CallCenter>();
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext()) {

				CallCenter callCenter = getCallCenterFromReader(reader);
				callCenters.add(callCenter);
			}
			// This is reached only after the loop completes. If reading fails inside the loop,
			// RCGlobal keeps its old list while the caller still receives the partial one.
			RCGlobal.getInstance().setCallCenters(callCenters);
			reader.endObject();

			reader.close();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return callCenters;
	}

	/**
	 * Same as the resource variant, but it parses a string whose default-charset bytes are read
	 * back as UTF-8.
	 */
	public static List<CallCenter> getAllCallCenters(String json) {
		InputStream is = new ByteArrayInputStream(json.getBytes());
		List<CallCenter> callCenters = new ArrayList<CallCenter>();
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext()) {

				CallCenter callCenter = getCallCenterFromReader(reader);
				callCenters.add(callCenter);
			}
			RCGlobal.getInstance().setCallCenters(callCenters);
			reader.endObject();

			reader.close();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return callCenters;
	}

	public static CallCenter getCallCenter(String json) {
		InputStream is = new ByteArrayInputStream(json.getBytes());

		return getCallCenterFromInputStream(is);
	}

	/**
	 * Reads an object of id-keyed call centers and keeps only the last one parsed, because each
	 * pass overwrites callCenter. An empty object gives a fresh CallCenter with nothing set. After
	 * a caught I/O error, it returns the last entry completed before the error. This reader is
	 * strict, unlike the one in getAllCallCenters.
	 */
	public static CallCenter getCallCenterFromInputStream(InputStream is) {
		CallCenter callCenter = new CallCenter();
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.beginObject();
			while (reader.hasNext()) {

				callCenter = getCallCenterFromReader(reader);
			}
			reader.endObject();

			reader.close();

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return callCenter;
	}

	/**
	 * Reads one "id": { ... } entry. DPA_NOM, CA_TEL and DCA_TEXTE become nom, telephone and
	 * texte, a JSON null under any of them is stored as an empty string, and other keys are
	 * skipped.
	 */
	private static CallCenter getCallCenterFromReader(JsonReader reader) throws IOException {

		CallCenter callCenter = new CallCenter();
		callCenter.setId(reader.nextName());
		reader.beginObject();

		while (reader.hasNext()) {

			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
				continue;
			}

			String nameCallCenter = reader.nextName();

			if (nameCallCenter.equals("DPA_NOM")) {

				if (reader.peek() != JsonToken.NULL) {
					callCenter.setNom(reader.nextString());
				} else {
					callCenter.setNom("");
					reader.skipValue();
				}
			} else if (nameCallCenter.equals("CA_TEL")) {
				if (reader.peek() != JsonToken.NULL) {
					callCenter.setTelephone(reader.nextString());
				} else {
					callCenter.setTelephone("");
					reader.skipValue();
				}

			} else if (nameCallCenter.equals("DCA_TEXTE")) {
				if (reader.peek() != JsonToken.NULL) {
					callCenter.setTexte(reader.nextString());
				} else {
					callCenter.setTexte("");
					reader.skipValue();
				}

			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		return callCenter;
	}

	/**
	 * Writes the given establishments to etabs.json in a cache directory on external storage,
	 * replacing any earlier file. The file is a JSON array of strings, and each string is one
	 * establishment serialized by Gson, so every entry is JSON-encoded twice; readJsonEtabs
	 * reverses this. Only entries whose retire value is "0" are written.
	 */
	public static void writeJsonEtabs(List<Etablissement> etabs) {
		try {

			File extDir = Environment.getExternalStorageDirectory();
			String dataPath = extDir.getAbsoluteFile() + "/dorsatix/data/";
			String cachePath = dataPath + "com.dorsatix.android/cache/json";
			File superDir = new File(cachePath);
			// If the directories cannot be created, the FileWriter below throws, and the error is
			// printed by the catch.
			if (!superDir.exists())
				superDir.mkdirs();

			File etabFile = new File(cachePath + "/etabs.json");

			if (etabFile.exists())
				etabFile.delete();

			// FileWriter encodes with the platform default charset, which is also what FileReader
			// in readJsonEtabs decodes with.
			JsonWriter writer = new JsonWriter(new FileWriter(cachePath + "/etabs.json"));
			writer.beginArray();
			for (Etablissement etab : etabs) {
				if (!getBoolean(etab.getRetire())) {
					Gson gson = new GsonBuilder().create();

					writer.value(gson.toJson(etab));
				}
			}
			writer.endArray();

			writer.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the RCGlobal list and map from the cache file written by writeJsonEtabs. If the
	 * cache directory is missing, RCGlobal receives an empty list; if reading throws, RCGlobal
	 * keeps what it held before.
	 */
	public static void readJsonEtabs() {
		List<Etablissement> etabs = new ArrayList<Etablissement>();
		Map<String, Etablissement> etabsMap = new HashMap<String, Etablissement>();
		try {
			File extDir = Environment.getExternalStorageDirectory();
			String dataPath = extDir.getAbsoluteFile() + "/dorsatix/data/";
			String cachePath = dataPath + "com.dorsatix.android/cache/json";
			File superDir = new File(cachePath);
			if (superDir.exists()) {

				// If the directory exists but etabs.json does not, FileReader throws
				// FileNotFoundException, an IOException, so the method returns and leaves RCGlobal
				// untouched.
				JsonReader reader = new JsonReader(new FileReader(cachePath + "/etabs.json"));

				reader.beginArray();
				while (reader.hasNext()) {

					// Each array element is a string that Gson parses into a bean, mirroring how
					// writeJsonEtabs encoded it.
					String value = reader.nextString();
					Gson gson = new GsonBuilder().create();
					Etablissement etab = gson.fromJson(value, Etablissement.class);
					// Entries are filtered again on retire, so only those with "0" are kept even
					// if the file holds others.
					if (!getBoolean(etab.getRetire())) {
						etabs.add(etab);

						etabsMap.put(etab.getIdEtab(), etab);
					}
				}
				reader.endArray();

				reader.close();

			}

		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}

		// Sorted the same way as the resource loader, so both sources produce the same order.
		etabs = EtablissementUtils.sortEtabByName(etabs);

		RCGlobal.getInstance().setEtablissements(etabs);
		RCGlobal.getInstance().setEtablissementsMap(etabsMap);
	}

	/**
	 * Applies the one-shot update file etabs_update.json to RCGlobal's establishments and returns
	 * null. Entries are parsed as in the raw resource. Each one whose id matches a cached entry
	 * replaces it in place, matched entries marked "-1" are then removed, and unmatched entries
	 * not marked "-1" are appended. The map is rebuilt from the resulting list, and RCGlobal's map
	 * must already exist because each parsed entry is put into it while reading.
	 */
	public static List<Etablissement> getEtablissementFromUpdate() {
		List<Etablissement> etabs = new ArrayList<Etablissement>();

		try {

			File extDir = Environment.getExternalStorageDirectory();
			String dataPath = extDir.getAbsoluteFile() + "/dorsatix/data/";
			String cachePath = dataPath + "com.dorsatix.android/cache/json";
			File superDir = new File(cachePath);
			if (superDir.exists()) {

				JsonReader reader = new JsonReader(new FileReader(cachePath + "/etabs_update.json"));
				reader.beginObject();
				while (reader.hasNext()) {

					// Every parsed entry, including those marked "-1", goes into the map here;
					// when a cached list exists, the rebuild at the end drops them again.
					Etablissement etab = getEtablissementFromReader(reader);
					etabs.add(etab);
					RCGlobal.getInstance().getEtablissementsMap().put(etab.getIdEtab(), etab);
				}
				reader.endObject();

				reader.close();

				// The file is deleted only after a complete read, so a failed read leaves it for a
				// later attempt, while a successful update is applied only once.
				new File(cachePath + "/etabs_update.json").delete();

			}
		} catch (Exception ex) {
			// Any exception, including a missing RCGlobal map or an unexpected token, ends
			// reading. The entries parsed so far are still merged below.
			ex.printStackTrace();
		}

		// changements à effectuer
		if (RCGlobal.getInstance().getEtablissements() != null) {
			// Keys are indexes into etabs, and values are positions in the cached list.
			Map<Integer, Integer> etabsToReplace = new HashMap<Integer, Integer>();
			final Map<Integer, Integer> etabsToRemove = new HashMap<Integer, Integer>();
			ArrayList<Etablissement> etabsToAdd = new ArrayList<Etablissement>();
			int i = 0;
			for (Etablissement etab : etabs) {

				int j = 0;
				boolean needToAdd = true;
				// If several cached entries share the id, etabsToReplace keeps the last matching
				// position.
				for (Etablissement ets : RCGlobal.getInstance().getEtablissements()) {
					if (ets.getIdEtab().equals(etab.getIdEtab())) {
						etabsToReplace.put(i, j);

						if (etab.getRetire() != null && etab.getRetire().equals("-1")) {
							etabsToRemove.put(i, j);
						}

						needToAdd = false;
					}
					j++;
				}

				// New ids are queued for appending unless the update marks them "-1", so a removal
				// for an id that is not cached has no effect.
				if (needToAdd && !"-1".equals(etab.getRetire())) {
					etabsToAdd.add(etab);
				}

				i++;
			}

			// Each replacement removes at position j and inserts at j, so the list size and all
			// other positions are unchanged, and the HashMap's iteration order does not matter.
			// Entries to be removed are replaced here first and then deleted in the next loop.
			for (Integer key : etabsToReplace.keySet()) {

				if (RCGlobal.getInstance().getEtablissements().size() > etabsToReplace.get(key)) {
					RCGlobal.getInstance().getEtablissements().remove(etabsToReplace.get(key).intValue());
				}
				RCGlobal.getInstance().getEtablissements().add(etabsToReplace.get(key).intValue(), etabs.get(key));
			}
			// Removals go from the highest cached position down, so each one leaves the positions
			// still to remove in place.
			List<Integer> keysToRemove = new ArrayList<Integer>(etabsToRemove.keySet());
			Collections.sort(keysToRemove, new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return etabsToRemove.get(rhs) - etabsToRemove.get(lhs);
				}
			});
			// For example, removals at cached positions 2 and 5 run as 5 and then 2. In the other
			// order, removing 2 first would shift the entry at 5 to position 4.
			for (Integer key : keysToRemove) {

				if (RCGlobal.getInstance().getEtablissements().size() > etabsToRemove.get(key)) {
					RCGlobal.getInstance().getEtablissements().remove(etabsToRemove.get(key).intValue());
				}
				// The removed id is also dropped from the favorites when RCGlobal holds any.
				if (RCGlobal.getInstance().getFavorites() != null) {
					RCGlobal.getInstance().getFavorites().remove(etabs.get(key).getIdEtab());
				}
			}

			for (int k = 0; k < etabs.size(); k++) {
				if (!etabsToReplace.containsKey(k)) {
					// Update entries with id "0" that matched nothing in the cache are appended
					// here, unless etabsToAdd already appends them.
					if (etabs.get(k).getIdEtab().equals("0") && !etabsToAdd.contains(etabs.get(k))) {
						RCGlobal.getInstance().getEtablissements().add(etabs.get(k));
					}
				}
			}

			// New entries go to the end of the list, and this method does not re-sort it, so they
			// follow the existing entries.
			for (Etablissement etabAdd : etabsToAdd) {
				RCGlobal.getInstance().getEtablissements().add(etabAdd);
			}

			// The map is rebuilt rather than patched. Only entries whose retire value is exactly
			// "0" are put; any other value removes that id, so a later duplicate that is not "0"
			// evicts an earlier one. For example, a list with A retire "0" followed by A retire
			// "1" leaves A out of the map. The list itself may still hold entries that the map
			// excludes.
			Map<String, Etablissement> etablissementsMap = new HashMap<String, Etablissement>();

			List<Etablissement> etablissements = RCGlobal.getInstance().getEtablissements();
			if (etablissements != null) {
				for (Etablissement etab : etablissements) {
					if (TextUtils.isEmpty(etab.getRetire()) || !etab.getRetire().equals("0")) {
						etablissementsMap.remove(etab.getIdEtab());
					} else {
						etablissementsMap.put(etab.getIdEtab(), etab);
					}
				}
			}
			RCGlobal.getInstance().setEtablissementsMap(etablissementsMap);

		}
		// The merged results live in RCGlobal; this method's only return value is null.
		return null;
	}

}
